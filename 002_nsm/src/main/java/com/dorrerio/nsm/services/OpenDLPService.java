/*
 * Reads scan data from an OpenDLP web interface by fetching viewresults.html pages with HttpClient
 * and scraping their HTML tables with Jsoup. The endpoint is read from the opendlp.endpoint config
 * value on every call. getScanList lists scans, getScannedSystem lists the systems for one scan,
 * and getScanResult reads one system's summary and matches. Cells are picked by fixed tbody, row
 * and column positions, so these methods depend on the page layout.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.ScanInfo;
import com.dorrerio.nsm.dto.ScanReport;
import com.dorrerio.nsm.dto.ScanReportMatchEntry;
import com.dorrerio.nsm.dto.ScanSystemInfo;
import com.dorrerio.nsm.utils.HttpClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pac1.Bean.Config;

public class OpenDLPService {

    /**
     * Returns the raw config value, which may carry user info before '@'. Each caller rejects a
     * null or empty value.
     */
    static String getOpenDLPEndpoint() {
        return Config.getValue("opendlp.endpoint");
    }
    
    static String getOpenDLPEndpointWithoutCredentials() {
        String endpoint = Config.getValue("opendlp.endpoint");
        Pattern p = Pattern.compile("^https?://(.*)@");
        Matcher m = p.matcher(endpoint);
        String auth = null;
        if(m.find()) {
            auth = m.group(1);   // this variable should contain the authorization part of URL
            if(auth != null) {
                endpoint = endpoint.replace(auth + "@", "");
            }
        }
        return endpoint;
    }

    public List<ScanInfo> getScanList() throws Exception {
        String endpoint = getOpenDLPEndpoint();
        if(endpoint == null || endpoint.equals(""))
            throw new Exception("OpenDLP endpoint not configured");
        
        String url = endpoint + "/viewresults.html";
        String response = HttpClient.getRequest(url);
        // A null or empty body is treated as a fetch failure.
        if(response == null || response.equals("")) {
            throw new Exception("Error in fetching ");
        }

        // Success Response: a table with some rows in it
                
        try {
            Document doc = Jsoup.parse(response);
            Elements tables = doc.getElementsByTag("tbody");
            if(tables.size() > 0) {
                // The scan list is in the second tbody. Its first row is the header, which the
                // loop skips by starting at 1.
                Element table = tables.get(1);
                Elements trs = table.children();
                List<ScanInfo> scanResults = new ArrayList<>();
                for(int i=1; i<trs.size(); i++) {
                    Element tr = trs.get(i);
                    Elements tds = tr.children();
                    // Columns 1 to 7 hold the name, the type and five counts. A row with too few
                    // cells or a non-numeric count is dropped silently.
                    try {
                        ScanInfo scan = new ScanInfo();
                        // the first column is checkbox
                        scan.setName(tds.get(1).text());
                        scan.setType(tds.get(2).text());
                        scan.setFinished(Integer.parseInt(tds.get(3).text()));
                        scan.setRunning(Integer.parseInt(tds.get(4).text()));
                        scan.setPaused(Integer.parseInt(tds.get(5).text()));
                        scan.setUninstalled(Integer.parseInt(tds.get(6).text()));   
                        scan.setTotal(Integer.parseInt(tds.get(7).text()));
                        scanResults.add(scan);
                    } catch(Exception e) {}
                }
                return scanResults;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new Exception("Internal Error");
        }
        // A page with no tbody at all gives an empty list rather than an error.
        return new ArrayList<>();
    }
    
    public List<ScanSystemInfo> getScannedSystem(String scanname) throws Exception {
        String endpoint = getOpenDLPEndpoint();
        if(endpoint == null || endpoint.equals(""))
            throw new Exception("OpenDLP endpoint not configured");
            
        // String.valueOf turns a null name into the text 'null', and encoding turns a name like
        // 'my scan' into 'my+scan'.
        String url = endpoint + "/viewresults.html?scanname=" + URLEncoder.encode(String.valueOf(scanname), StandardCharsets.UTF_8);
        String response = HttpClient.getRequest(url);
        if(response == null || response.equals("")) {
            throw new Exception("Error in fetching ");
        }

        // Success Response: a table with some rows in it
                
        try {
            Document doc = Jsoup.parse(response);
            Elements tables = doc.getElementsByTag("tbody");
            if(tables.size() > 0) {
                Element table = tables.get(1);
                Elements trs = table.children();
                List<ScanSystemInfo> systems = new ArrayList<>();
                // Systems are taken from every other row starting at row 1, and the last row is
                // never read. With six rows, only rows 1 and 3 are used, and the rows in between
                // are not parsed.
                for(int i=1; i<trs.size()-1; i+=2) {
                    Element tr = trs.get(i);
                    Elements tds = tr.children();
                    try {
                        ScanSystemInfo system = new ScanSystemInfo();
                        // the first column is checkbox
                        system.setId(tds.get(0).children().get(0).attr("value")); 
                        system.setIp(tds.get(2).text());
                        system.setStatus(tds.get(3).text());
                        system.setStep(tds.get(4).text());
                        system.setFilesDone(tds.get(5).text());
                        system.setFilesTotal(tds.get(6).text());
                        system.setBytesDone(tds.get(7).text());
                        system.setTotalBytes(tds.get(8).text());
                        system.setLastUpdated(tds.get(9).text());
                        system.setFindings(tds.get(10).text());
                        systems.add(system);
                    } catch(Exception e) {}
                }
                return systems;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new Exception("Internal Error");
        }
        return new ArrayList<>();
    }

    public ScanReport getScanResult(String scanname, String system) throws Exception {
        String endpoint = getOpenDLPEndpoint();
        if(endpoint == null || endpoint.equals("")) {
            throw new Exception("OpenDLP endpoint not configured");
        }
        String url = endpoint + "/viewresults.html?scanname=" + URLEncoder.encode(String.valueOf(scanname), StandardCharsets.UTF_8) + "&system=" + URLEncoder.encode(String.valueOf(system), StandardCharsets.UTF_8);
        String response = HttpClient.getRequest(url);
        if(response == null || response.equals("")) {
            throw new Exception("Error in fetching ");
        }
        // Success Response: a table with some rows in it
                
        try {
            Document doc = Jsoup.parse(response);
            Elements tables = doc.getElementsByTag("tbody");
            // A page with no tbody, or with an empty summary table, gives null instead of a
            // report.
            if(tables.size() <= 0)
                return null;
            
            // summary table
            Element table = tables.get(1);
            Elements trs = table.children();
            ScanReport scanReport = new ScanReport();
            // total 14 rows
            if(trs.size() <= 0)
                return null;
            
            // Each summary row is label then value, so the value is taken from the second cell.
            // Rows 0 to 13 must all exist, or the whole call ends in 'Internal Error'.
            scanReport.setProfile(trs.get(0).children().get(1).text());
            scanReport.setStatus(trs.get(1).children().get(1).text());
            scanReport.setStep(trs.get(2).children().get(1).text());
            scanReport.setFilesDone(trs.get(3).children().get(1).text());
            scanReport.setFilesTotal(trs.get(4).children().get(1).text());
            scanReport.setBytesDone(trs.get(5).children().get(1).text());
            scanReport.setBytesTotal(trs.get(6).children().get(1).text());
            // row 7 is skipped
            scanReport.setPercentage(trs.get(8).children().get(1).text());
            scanReport.setCompletionTime(trs.get(9).children().get(1).text());
            scanReport.setTotalFindings(trs.get(10).children().get(1).text());
            scanReport.setFalsePositive(trs.get(11).children().get(1).text());
            scanReport.setValidFindings(trs.get(12).children().get(1).text());
            scanReport.setLastUpdate(trs.get(13).children().get(1).text());

            // matches table
            table = tables.get(3);
            // Matches come from the fourth tbody, and its row 0 is the header.
            trs = table.children();
            // Links are built from the endpoint with its user info removed, so the returned file
            // URLs do not carry it.
            String endpointWithoutCredentials = getOpenDLPEndpointWithoutCredentials();
            List<ScanReportMatchEntry> matches = new ArrayList<>();
            for(int i=1; i<trs.size(); i++) {
                try {
                    // first row contains table headers
                    Element tr = trs.get(i);
                    Elements tds = tr.children();
                    // id|regex|match|file
                    ScanReportMatchEntry match = new ScanReportMatchEntry();
                    match.setRegex(tds.get(1).text());
                    match.setPattern(tds.get(2).text());
                    match.setFile(tds.get(3).text());
                    match.setFileUrl(endpointWithoutCredentials + "/" + tds.get(3).children().get(0).attr("href"));   // we have to transform the relative url to absolute url
                    matches.add(match);
                } catch(Exception e) {
                    System.out.println("Invalid record ");
                }
            }
            scanReport.setMatches(matches);
            return scanReport;
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new Exception("Internal Error");
        }
    }

}
