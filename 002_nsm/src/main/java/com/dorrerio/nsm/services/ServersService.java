/*
 * Runs external shell and Python commands as the nsmuser account through the inherited executor.
 * It turns their pipe-delimited text output into server, blade, server-detail and test objects, or
 * into exceptions for add, edit and delete. Each method first overwrites the inherited command
 * name, argument and response fields, then reads cmdResponse, so those fields hold only the latest
 * call's values. Query methods parse one record per line and log and skip any line that fails.
 * Mutating methods treat a first line of exactly "0" as success and report the remaining lines as
 * the error text.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.Blade;
import com.dorrerio.nsm.dto.EditServerReq;
import com.dorrerio.nsm.dto.NewServer;
import com.dorrerio.nsm.dto.Server;
import com.dorrerio.nsm.dto.ServerDetail;
import com.dorrerio.nsm.dto.ServerDetailBlade;
import com.dorrerio.nsm.dto.TestDetail;

import java.util.ArrayList;
import java.util.List;

public class ServersService extends BaseService {

	public List<Server> getMasterServers() {
		strCmdName = "get_servers_from_master_server.sh";
		strCmdArgs = " -D ";
		// Output is one record per line with 21 pipe-separated fields; the -1 limit keeps trailing
		// empty fields, so a row ending in blanks still reaches index 20.
		cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "nsmuser", null);

		List<Server> servers = new ArrayList<Server>();

		for (int i = 0; i < cmdResponse.size(); i++) {
			Server server = new Server();
			String[] fields = cmdResponse.get(i).split("\\|", -1);
			// A short row or a non-numeric seq, cpu or RAM value throws here; the catch logs the
			// raw line and skips only that row, so the result can be shorter than the output.
			try {
				server.seq = Integer.parseInt(fields[0]);
				server.name = fields[1];
				server.ip = fields[2];
				server.vendor = fields[3];
				server.location = fields[4];
				server.state = fields[5];
				server.country = fields[6];
				server.zone = fields[7];
				server.cpu = Integer.parseInt(fields[8]);
				server.ramInGB = Integer.parseInt(fields[9]);
				server.totalDiskSpace = fields[10];
				server.availableDiskSpaceRoot = fields[11];
				server.availableDiskSpaceHome = fields[12];
				server.kernal = fields[13];
				server.refreshAt = fields[14];
				server.securityGroup = fields[15];
				// Empty by default; a non-empty field becomes a relative report path, e.g. a value
				// of x.html gives /logs/nmap/reports/x.html.
				server.scanReportUrl = "";
				if (!fields[16].equals("")) {
					server.scanReportUrl = "/logs/nmap/reports/" + fields[16];
				}
				server.openPorts = fields[17];
				server.model = fields[18];
				server.frequency = fields[19];
				server.rating = fields[20];
				servers.add(server);
			} catch (Exception e) {
				System.out.println("getMasterServers: Invalid row - " + cmdResponse.get(i));
			}
		}
		return servers;
	}

	public List<Blade> getMasterBlades() {
		strCmdName = "get_servers.sh";
		strCmdArgs = " -D ";
		cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "nsmuser", null);

		List<Blade> blades = new ArrayList<Blade>();

		for (int i = 0; i < cmdResponse.size(); i++) {
			String[] fields = cmdResponse.get(i).split("\\|", -1);

			try {
				Blade blade = new Blade();
				blade.seq = Integer.parseInt(fields[0]);
				blade.name = fields[1];
				blade.ip = fields[2];
				blade.blade = fields[3];
				blade.uversion = fields[4];
				blade.machine = fields[5];
				// Rows from this command need 14 fields (indexes 0 to 13); only the exact value t
				// reads as ON, and anything else, including an empty field, reads as OFF.
				if (fields[6].equals("t")) {
					blade.status = "ON";
				} else {
					blade.status = "OFF";
				}
				blade.team = fields[7];
				blade.channel = fields[8];
				blade.owner = fields[9];
				blade.allocation = fields[10];
				
				blade.build = fields[11];
				blade.upgradeDate = fields[12];
				blade.refreshAt = fields[13];

				blades.add(blade);
			} catch (Exception e) {
				System.out.println("getMasterBlades Invalid row - " + cmdResponse.get(i));
			}
		}
		return blades;
	}

	public List<Blade> getBlades() {
		strCmdName = "servers.sh";
		strCmdArgs = " -b ";
		// This listing carries 10 fields per row in a different order from getMasterBlades, so
		// build sits at index 4 here.
		cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "nsmuser", null);

		List<Blade> blades = new ArrayList<Blade>();

		for (int i = 0; i < cmdResponse.size(); i++) {
			Blade blade = new Blade();
			String[] fields = cmdResponse.get(i).split("\\|", -1);

			try {
				blade.seq = Integer.parseInt(fields[0]);
				blade.name = fields[1];
				blade.ip = fields[2];
				blade.blade = fields[3];
				blade.build = fields[4];
				blade.team = fields[5];
				blade.channel = fields[6];
				blade.allocation = fields[7];
				blade.machine = fields[8];
				blade.refreshAt = fields[9];

				blades.add(blade);
			} catch (Exception e) {
				System.out.println("getMasterServers: Invalid row - " + cmdResponse.get(i));
			}
		}
		return blades;
	}

	public void addServer(NewServer server) throws Exception {
		strCmdName = "add_servers.sh";
		cmdArgList = new String[] {server.name, server.ip, server.vendor, server.location,
				server.serverType, server.state, server.country, "nsmuser"};

		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);
		// First line is the status code, the rest is the error output
		String stat = cmdResponse.get(0);
		if (stat.equals("0")) {
			return;
		}
		// The status line is dropped so the exception message lists only the error lines.
		cmdResponse.remove(cmdResponse.firstElement());
		throw new Exception("Error in Adding Server. Error - " + cmdResponse.toString());
	}

	public void editServer(EditServerReq req) throws Exception {
		strCmdName = "edit_servers.py";
		cmdArgList = new String[] {req.server, req.blade, req.allocation, req.machineType,
				req.securityGroup, "nsmuser"};

		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);
		String stat = cmdResponse.get(0);
		// Same status protocol as addServer: any first line other than exactly "0" is a failure.
		if (!stat.equals("0")) {
			cmdResponse.remove(cmdResponse.firstElement());
			throw new Exception("Error in Edit Server. Error - " + cmdResponse.toString());
		}

	}

	public void deleteServer(String name) throws Exception {
		strCmdName = "remove_servers.sh";
		cmdArgList = new String[] {name, "nsmuser"};

		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);
		String stat = cmdResponse.get(0);
		if (!stat.equals("0")) {
			cmdResponse.remove(cmdResponse.firstElement());
			throw new Exception("Error in Delete Server. Error - " + cmdResponse.toString());
		}

	}

	public ServerDetail getServerDetail(String ip) {
		strCmdName = "get_servers.sh";
		cmdArgList = new String[] {"-i", ip, "-A"};
		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);

		// Line 0: '+'-separated blade entries, line 1: server info, line 2: hardware info
		ServerDetail serverDetail = new ServerDetail();
		// Splitting with -1 keeps empty entries; an empty first line becomes one empty entry whose
		// seq fails to parse, so it is logged and the blade list stays empty.
		String[] bladeLines = cmdResponse.get(0).split("\\+", -1);

		for (int i = 0; i < bladeLines.length; i++) {
			String[] fields = bladeLines[i].split("\\|", -1);
			ServerDetailBlade blade = new ServerDetailBlade();
			try {
				blade.seq = Integer.parseInt(fields[0]);
				blade.name = fields[1];
				blade.type = fields[2];
				blade.team = fields[3];
				blade.project = fields[4];
				blade.owner = fields[5];
				blade.allocation = fields[6];
				blade.buildVersion = fields[7];
				blade.upgradeTime = fields[8];
				blade.controllerName = fields[9];
				blade.controllerBlade = fields[10];
				serverDetail.blades.add(blade);
			} catch (Exception e) {
				System.out.println("getServerDetail: Invalid blade entry - " + bladeLines[i]);
			}
		}

		String fields[] = cmdResponse.get(1).split("\\|", -1);
		serverDetail.name = fields[0];
		serverDetail.ip = fields[1];
		serverDetail.osVersion = fields[2];
		if (fields[3].equals("t")) {
			serverDetail.status = "ON";
		} else {
			serverDetail.status = "OFF";
		}
		serverDetail.serverType = fields[4];

		fields = cmdResponse.get(2).split("\\|", -1);
		serverDetail.vendor = fields[0];
		serverDetail.location = fields[1];
		serverDetail.zone = fields[2];
		serverDetail.cpu = fields[3];
		serverDetail.ram = fields[4];
		serverDetail.diskSize = fields[5];
		serverDetail.securityGroup = fields[6];

		return serverDetail;
	}

	public List<TestDetail> getTestDetail(String ip) throws Exception {
		strCmdName = "test_details.sh";
		cmdArgList = new String[] {ip};

		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);
		String status = cmdResponse.get(0);
		// The status line is removed before the check so that both the error message and the
		// parsing loop below see only data lines.
		cmdResponse.remove(cmdResponse.firstElement());
		if (!status.equals("0")) {
			throw new Exception("Error in getting test detail. Error - " + cmdResponse.toString());
		}

		List<TestDetail> testDetails = new ArrayList<TestDetail>();

		for (int i = 0; i < cmdResponse.size(); i++) {
			// Each test row needs 12 fields; a shorter row throws on indexing and is logged and
			// skipped.
			String[] fields = cmdResponse.get(i).split("\\|", -1);
			TestDetail test = new TestDetail();
			try {
				test.setBladeName(fields[0]);
				test.setProject(fields[1]);
				test.setSubProject(fields[2]);
				test.setTestRun(fields[3]);
				test.setTestName(fields[4]);
				test.setScenario(fields[5]);
				test.setStartTime(fields[6]);
				test.setElapsedTime(fields[7]);
				test.setVirtualUsers(fields[8]);
				test.setStartedBy(fields[9]);
				test.setTomcatPort(fields[10]);
				test.setProduct(fields[11]);
				testDetails.add(test);
			} catch (Exception e) {
				System.out.println("Invalid test status entry - " + cmdResponse.get(i));
			}
		}

		return testDetails;
	}

}
