// Stand-in for the host's settings bean pac1.Bean.Config (not to be had here): reads the settings file
// named by the system property nsm.config (default stubs/nsm/nsm.properties); a system property of the same name overrides a value.
package pac1.Bean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config
{
  private static Properties settings;

  public static synchronized String getValue(String name)
  {
    if (settings == null)
    {
      Properties p = new Properties();
      try (InputStream in = new FileInputStream(System.getProperty("nsm.config", "stubs/nsm/nsm.properties")))
      {
        p.load(in);
      }
      catch (IOException e)
      {
        throw new IllegalStateException("settings file: " + e.getMessage(), e);
      }
      settings = p;
    }
    return System.getProperty(name, settings.getProperty(name));
  }
}
