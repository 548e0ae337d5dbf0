// Stand-in for the host's command runner pac1.Bean.CmdExec (not to be had here): runs the named command from the
// folder set by nsm.bin with the given arguments (a string split at single spaces, so an empty one is kept; or a list,
// each element one argument as it is, a null one as "null") and returns its output lines. The commands work on the
// data folder set by nsm.data, which is seeded from nsm.data.seed when it does not exist yet.
package pac1.Bean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

public class CmdExec
{
  public Vector<String> getResultByCommand(String cmdName, String cmdArgs, int type, String user, String extra)
  {
    return getResultByCommand(cmdName, cmdArgs == null || cmdArgs.trim().isEmpty() ? new String[0] : cmdArgs.trim().split(" "), type, user, extra);
  }

  public Vector<String> getResultByCommand(String cmdName, String[] cmdArgs, int type, String user, String extra)
  {
    Vector<String> out = new Vector<>();
    try
    {
      File data = seedData();
      List<String> cmd = new ArrayList<>();
      cmd.add(new File(Config.getValue("nsm.bin"), cmdName).getAbsolutePath());
      for (String arg : cmdArgs)
        cmd.add(String.valueOf(arg));
      ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
      pb.environment().put("NSM_DATA", data.getAbsolutePath());
      pb.environment().put("NSM_USER", String.valueOf(user));
      Process p = pb.start();
      try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
      {
        for (String line; (line = r.readLine()) != null;)
          out.add(line);
      }
      p.waitFor();
    }
    catch (IOException | InterruptedException e)
    {
      out.add("ERROR: " + cmdName + ": " + e.getMessage());
    }
    return out;
  }

  private static synchronized File seedData() throws IOException
  {
    Path data = Paths.get(Config.getValue("nsm.data"));
    if (!Files.exists(data))
    {
      Path seed = Paths.get(Config.getValue("nsm.data.seed"));
      if (data.toAbsolutePath().getParent() != null)
        Files.createDirectories(data.toAbsolutePath().getParent());
      try (Stream<Path> files = Files.walk(seed))
      {
        for (Path f : (Iterable<Path>) files::iterator)
          Files.copy(f, data.resolve(seed.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return data.toFile();
  }
}
