/*
 * Adds, deletes and lists teams by running team.sh and clients.sh as nsmuser through the inherited
 * command fields. Add and delete read no status code; they succeed only when the word successfully
 * appears anywhere in the joined response, and otherwise throw with the whole response.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.AddTeamReq;
import com.dorrerio.nsm.dto.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamService extends BaseService {

	public void addTeam(AddTeamReq req) throws Exception {
		strCmdName = "team.sh";
		cmdArgList = new String[] {"-t", req.name, "-c", req.channel, "-o", req.owner, "-u", "nsmuser",
				"-a"};

		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);
		String response = cmdResponse.toString();
		if (!response.contains("successfully")) {
			throw new Exception("Error in Adding Team. Error - " + response);
		}
	}

	public void deleteTeam(String name) throws Exception {
		strCmdName = "team.sh";
		cmdArgList = new String[] {"-t", name, "-u", "nsmuser", "-d"};

		cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "nsmuser", null);
		String response = cmdResponse.toString();
		if (!response.contains("successfully")) {
			throw new Exception("Error in Deleteing Team. Error - " + response);
		}
	}

	public List<Team> getTeams() {
		strCmdName = "clients.sh";
		strCmdArgs = "";
		cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "nsmuser", null);

		List<Team> teams = new ArrayList<Team>();

		for (int i = 0; i < cmdResponse.size(); i++) {
			// Without a limit, split drops trailing empty fields, so a line whose last field is
			// blank yields fewer than four entries and is skipped by the catch.
			String[] fields = cmdResponse.get(i).split("\\|");
			try {
				Team team = new Team();
				team.seq = i + 1;
				team.name = fields[0];
				team.project = fields[1];
				team.owner = fields[2];
				team.generatorCount = Integer.parseInt(fields[3]);
				teams.add(team);
			} catch (Exception e) {
				System.out.println("getTeams: Invalid Record - " + cmdResponse.get(i));
			}
		}

		return teams;
	}
}
