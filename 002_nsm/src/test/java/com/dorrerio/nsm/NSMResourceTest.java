package com.dorrerio.nsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The NSM routes served as Main serves them, over the stand-in commands (on a copy of their data) and the OpenDLP stand-in. */
public class NSMResourceTest
{
	static Server nsm;
	static HttpServer dlp;
	static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		int port = freePort(), dlpPort = freePort();
		System.setProperty("nsm.port", String.valueOf(port));
		System.setProperty("nsm.data", Files.createTempDirectory("nsm").resolve("data").toString());
		System.setProperty("opendlp.port", String.valueOf(dlpPort));
		System.setProperty("opendlp.endpoint", "http://dlpadmin:dlpsecret@localhost:" + dlpPort + "/OpenDLP");
		dlp = opendlp.OpenDlpServer.start();
		nsm = Main.start();
		base = "http://localhost:" + port + "/nsm/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		nsm.stop();
		dlp.stop(0);
	}

	@Test
	public void homeSummaryCountsServersBladesAndTeams() throws Exception
	{
		String out = call("GET", "home/summary", null);
		assertTrue(out, out.contains("\"totalServers\":4,\"totalGenerators\":2,\"totalBlades\":8,\"totalControllers\":2"));
		assertTrue(out, out.contains("{\"team\":\"Retail\",\"totalController\":1,\"totalGenerator\":1,\"totalNetstorm\":0,\"totalNetocean\":1,\"total\":3}"));
	}

	@Test
	public void serverDetailOfUnknownIpIsInternalError() throws Exception
	{
		assertTrue(call("GET", "server-details?ip=10.10.1.11", null).contains("\"blades\":[{\"seq\":1,\"name\":\"work1\""));
		assertEquals("{\"error_code\": 500, \"error\": \"Internal Error\"}", call("GET", "server-details?ip=10.9.9.9", null));
	}

	@Test
	public void addedServerIsListedAndCannotBeAddedTwice() throws Exception
	{
		String server = "{\"name\":\"gen-fra-01\",\"ip\":\"10.40.4.41\",\"vendor\":\"Lenovo\",\"location\":\"Frankfurt\",\"serverType\":\"Generator\",\"state\":\"Hesse\",\"country\":\"Germany\"}";
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("POST", "manage/servers/add", server));
		assertTrue(call("GET", "servers/master/servers", null).contains("\"name\":\"gen-fra-01\",\"ip\":\"10.40.4.41\""));
		assertEquals("{\"error_code\": 500, \"error\": \"Error in Adding Server. Error - [ERROR: server gen-fra-01 or ip 10.40.4.41 already exists]\"}",
				call("POST", "manage/servers/add", server));
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("GET", "manage/servers/delete?name=gen-fra-01", null));
	}

	@Test
	public void deletedChannelLeavesTheTeam() throws Exception
	{
		call("POST", "manage/channel/add", "{\"team\":\"Infra\",\"channel\":\"Lab\",\"owner\":\"kiran\"}");
		assertTrue(call("GET", "metadata/team-channel", null).contains("\"Infra\":[\"Lab\",\"Ops\"]"));
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("POST", "manage/channel/delete", "{\"team\":\"Infra\",\"channel\":\"Lab\"}"));
		assertTrue(call("GET", "metadata/team-channel", null).contains("\"Infra\":[\"Ops\"]"));
	}

	@Test
	public void assignedBladeIsAllocatedOnceAndTypeIsChecked() throws Exception
	{
		String assign = "allocation/assignController?team=Infra&channel=Ops&server=10.10.1.11&bladeName=work3&assignType=";
		assertEquals("{\"error_code\": 500, \"error\": \"Error: ERROR: invalid assign type \"}", call("GET", assign, null));
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("GET", assign + "Dedicated", null));
		assertTrue(call("GET", "allocation/blades/allocated?team=Infra&channel=Ops", null).contains("\"blade\":\"work3\""));
		assertTrue(call("GET", assign + "Dedicated", null).contains("ERROR: blade work3 of ns-blr-01 is not free"));
	}

	@Test
	public void commandOutsideTheListAnswersEmpty() throws Exception
	{
		assertEquals("{\"error_code\": 0, \"error\": \"\", \"data\": \"tcp LISTEN 0.0.0.0:22\\ntcp LISTEN 0.0.0.0:8080\"}",
				call("POST", "command", "{\"ip\":\"10.10.1.12\",\"command\":\"netstat\"}"));
		assertEquals("{\"error_code\": 0, \"error\": \"\", \"data\": \"\"}", call("POST", "command", "{\"ip\":\"10.10.1.12\",\"command\":\"reboot\"}"));
	}

	@Test
	public void requestValuesWithSpacesReachTheCommandsAsOneArgument() throws Exception
	{
		assertEquals("{\"error_code\": 0, \"error\": \"\", \"data\": \"ERROR: no server with ip 10.10.1.12 a\"}",
				call("POST", "command", "{\"ip\":\"10.10.1.12 a\",\"command\":\"netstat\"}"));
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("POST", "manage/channel/add", "{\"team\":\"Infra\",\"channel\":\"Load Test\",\"owner\":\"kiran\"}"));
		assertEquals("{\"error_code\": 0, \"error\": \"\", \"data\": [\"Ops\",\"Load Test\"]}", call("GET", "allocation/projects/list?team=Infra", null));
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("POST", "manage/channel/delete", "{\"team\":\"Infra\",\"channel\":\"Load Test\"}"));
		assertEquals("{\"error_code\": 0, \"error\": \"\", \"data\": []}", call("GET", "allocation/projects/list?team=Infra%20Ops", null));
		String server = "{\"name\":\"gen-noi-02\",\"ip\":\"10.20.2.22\",\"vendor\":\"Dell\",\"location\":\"Noida\",\"serverType\":\"Generator\",\"state\":\"Uttar Pradesh\",\"country\":\"India\"}";
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("POST", "manage/servers/add", server));
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("GET", "manage/servers/delete?name=gen-noi-02", null));
	}

	@Test
	public void openDlpSystemKeepsTheFilesAndBytesTotals() throws Exception
	{
		String out = call("GET", "opendlp/systems?scanname=weekly-finance", null);
		assertTrue(out, out.contains("\"filesDone\":\"300\",\"filesTotal\":\"900\",\"totalBytes\":\"41943040\",\"bytesDone\":\"10485760\""));
	}

	@Test
	public void openDlpScansSystemsAndReport() throws Exception
	{
		assertTrue(call("GET", "opendlp/list", null).contains("{\"name\":\"weekly-finance\",\"type\":\"Windows Agent\",\"finished\":1,\"running\":1,\"paused\":1,\"uninstalled\":0,\"total\":3}"));
		assertTrue(call("GET", "opendlp/systems?scanname=hr-share", null).contains("{\"id\":\"202\",\"ip\":\"192.168.20.17\",\"status\":\"Uninstalled\""));
		String report = call("GET", "opendlp/result?scanname=weekly-finance&system=101", null);
		assertTrue(report, report.contains("\"totalFindings\":\"3\",\"falsePositive\":\"1\",\"validFindings\":\"2\""));
		assertTrue(report, report.contains("\"fileUrl\":\"http://localhost:"));
		assertFalse(report, report.contains("dlpsecret"));
		assertEquals("{\"error_code\": 0, \"error\": \"\"}", call("GET", "opendlp/result?scanname=weekly-finance&system=999", null));
	}

	@Test
	public void openDlpRefusingTheCredentialsIsAFetchError() throws Exception
	{
		String endpoint = System.getProperty("opendlp.endpoint");
		System.setProperty("opendlp.endpoint", endpoint.replace("dlpsecret", "wrong"));
		try
		{
			assertEquals("{\"error_code\": 500, \"error\": \"Error in fetching \"}", call("GET", "opendlp/list", null));
		}
		finally
		{
			System.setProperty("opendlp.endpoint", endpoint);
		}
	}

	static String call(String method, String path, String json) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setRequestMethod(method);
		if (json != null)
		{
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			try (OutputStream os = con.getOutputStream())
			{
				os.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
