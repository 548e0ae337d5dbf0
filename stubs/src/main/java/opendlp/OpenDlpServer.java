// Stand-in for the OpenDLP web console (not to be had here): serves viewresults.html (the scans, a scan's systems, a
// system's report with its findings) under /OpenDLP behind basic authorization, computed from the data files in opendlp.data
// (scans.dat, systems.dat, findings.dat). Settings from pac1.Bean.Config: opendlp.port, opendlp.user, opendlp.password, opendlp.data.
package opendlp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import pac1.Bean.Config;

public class OpenDlpServer
{
  public static HttpServer start() throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(Config.getValue("opendlp.port"))), 0);
    server.createContext("/OpenDLP/viewresults.html", OpenDlpServer::viewResults);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException
  {
    start();
    System.out.println("OpenDLP stand-in on port " + Config.getValue("opendlp.port"));
  }

  static void viewResults(HttpExchange ex) throws IOException
  {
    String auth = Config.getValue("opendlp.user") + ":" + Config.getValue("opendlp.password");
    String expected = "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
    if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization")))
    {
      ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"OpenDLP\"");
      send(ex, 401, "<html><body>Authorization Required</body></html>");
      return;
    }
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    String scan = q.get("scanname"), system = q.get("system");
    String body = scan == null ? scans() : system == null ? systems(scan) : report(scan, system);
    send(ex, 200, "<html><body><table><tbody><tr><td><a href=\"viewresults.html\">Results</a></td></tr></tbody></table>\n" + body + "</body></html>");
  }

  static String scans() throws IOException
  {
    StringBuilder sb = new StringBuilder("<table><tbody>\n<tr><th></th><th>Scan</th><th>Type</th><th>Finished</th><th>Running</th><th>Paused</th><th>Uninstalled</th><th>Total</th></tr>\n");
    for (String[] scanRow : rows("scans.dat"))
    {
      int finished = 0, running = 0, paused = 0, uninstalled = 0, total = 0;
      for (String[] systemRow : rows("systems.dat"))
      {
        if (!systemRow[0].equals(scanRow[0]))
          continue;
        total++;
        switch (systemRow[4])
        {
          case "Finished": finished++; break;
          case "Running": running++; break;
          case "Paused": paused++; break;
          case "Uninstalled": uninstalled++; break;
          default: break;
        }
      }
      sb.append("<tr><td><input type=\"checkbox\" name=\"scan\" value=\"").append(esc(scanRow[0])).append("\"></td>")
        .append(td(scanRow[0])).append(td(scanRow[2])).append(td(finished)).append(td(running)).append(td(paused)).append(td(uninstalled)).append(td(total)).append("</tr>\n");
    }
    return sb.append("</tbody></table>\n").toString();
  }

  static String systems(String scan) throws IOException
  {
    StringBuilder sb = new StringBuilder("<table><tbody>\n<tr><th></th><th>System</th><th>IP</th><th>Status</th><th>Step</th><th>Files done</th><th>Files total</th><th>Bytes done</th><th>Bytes total</th><th>Updated</th><th>Findings</th></tr>\n");
    for (String[] systemRow : rows("systems.dat"))
    {
      if (!systemRow[0].equals(scan))
        continue;
      sb.append("<tr><td><input type=\"checkbox\" name=\"system\" value=\"").append(esc(systemRow[1])).append("\"></td>")
        .append(td(systemRow[2])).append(td(systemRow[3])).append(td(systemRow[4])).append(td(systemRow[5])).append(td(systemRow[6])).append(td(systemRow[7])).append(td(systemRow[8])).append(td(systemRow[9]))
        .append(td(systemRow[10])).append(td(findings(scan, systemRow[1]).size())).append("</tr>\n")
        .append("<tr><td colspan=\"11\">").append(percent(systemRow[8], systemRow[9])).append("% of bytes scanned</td></tr>\n");
    }
    return sb.append("<tr><td colspan=\"11\"><input type=\"submit\" value=\"Delete\"></td></tr>\n</tbody></table>\n").toString();
  }

  static String report(String scan, String system) throws IOException
  {
    String[] scanRow = null, systemRow = null;
    for (String[] r : rows("scans.dat"))
      if (r[0].equals(scan))
        scanRow = r;
    for (String[] r : rows("systems.dat"))
      if (r[0].equals(scan) && r[1].equals(system))
        systemRow = r;
    StringBuilder sb = new StringBuilder("<table><tbody>\n");
    List<String[]> found = findings(scan, system);
    if (scanRow != null && systemRow != null)
    {
      int falsePositive = 0;
      for (String[] f : found)
        falsePositive += f[5].equals("1") ? 1 : 0;
      String[][] summary = { { "Profile", scanRow[1] }, { "Status", systemRow[4] }, { "Step", systemRow[5] }, { "Files done", systemRow[6] }, { "Files total", systemRow[7] },
          { "Bytes done", systemRow[8] }, { "Bytes total", systemRow[9] }, { "Files percentage", percent(systemRow[6], systemRow[7]) }, { "Percentage", percent(systemRow[8], systemRow[9]) },
          { "Completion time", systemRow[4].equals("Finished") ? systemRow[10] : "-" }, { "Total findings", String.valueOf(found.size()) },
          { "False positives", String.valueOf(falsePositive) }, { "Valid findings", String.valueOf(found.size() - falsePositive) }, { "Last update", systemRow[10] } };
      for (String[] row : summary)
        sb.append("<tr><th>").append(row[0]).append("</th>").append(td(row[1])).append("</tr>\n");
    }
    sb.append("</tbody></table>\n<table><tbody><tr><th>Findings</th></tr></tbody></table>\n<table><tbody>\n<tr><th>ID</th><th>Regex</th><th>Match</th><th>File</th></tr>\n");
    if (scanRow != null && systemRow != null)
      for (String[] f : found)
        sb.append("<tr>").append(td(f[6])).append(td(f[2])).append(td(f[3])).append("<td><a href=\"file.html?scanname=").append(esc(scan))
          .append("&amp;system=").append(esc(system)).append("&amp;id=").append(f[6]).append("\">").append(esc(f[4])).append("</a></td></tr>\n");
    return sb.append("</tbody></table>\n").toString();
  }

  /** findings of a system, each with its line number in findings.dat appended as id */
  static List<String[]> findings(String scan, String system) throws IOException
  {
    List<String[]> out = new ArrayList<>();
    int id = 0;
    for (String[] f : rows("findings.dat"))
    {
      id++;
      if (f[0].equals(scan) && f[1].equals(system))
      {
        String[] withId = new String[f.length + 1];
        System.arraycopy(f, 0, withId, 0, f.length);
        withId[f.length] = String.valueOf(id);
        out.add(withId);
      }
    }
    return out;
  }

  static List<String[]> rows(String file) throws IOException
  {
    List<String[]> out = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(Config.getValue("opendlp.data"), file), StandardCharsets.UTF_8))
      if (!line.isEmpty() && !line.startsWith("#"))
        out.add(line.split("\\|", -1));
    return out;
  }

  static String percent(String done, String total)
  {
    long t = Long.parseLong(total);
    return t == 0 ? "0" : String.valueOf(Long.parseLong(done) * 100 / t);
  }

  static Map<String, String> query(String raw)
  {
    Map<String, String> q = new HashMap<>();
    if (raw != null)
      for (String pair : raw.split("&"))
      {
        int i = pair.indexOf('=');
        if (i > 0)
          q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
      }
    return q;
  }

  static String td(Object v)
  {
    return "<td>" + esc(String.valueOf(v)) + "</td>";
  }

  static String esc(String v)
  {
    return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static void send(HttpExchange ex, int status, String html) throws IOException
  {
    byte[] b = html.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
    ex.sendResponseHeaders(status, b.length);
    try (OutputStream os = ex.getResponseBody())
    {
      os.write(b);
    }
  }
}
