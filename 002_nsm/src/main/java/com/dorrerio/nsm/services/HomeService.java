/*
 * Builds the home page data by running shell scripts through the inherited cmdExec and turning
 * their output lines into DTOs. Each method first writes the command name and arguments into the
 * inherited strCmdName and strCmdArgs fields, then stores the result lines in cmdResponse. Because
 * these are fields, each call overwrites what the previous call left there. getHomeSummary maps
 * fixed line positions to counters and folds the team line into per-team totals.
 * getHomeControllers and getHomeMaps turn each pipe-separated line into one object, and
 * getHomeServers hands back the whole result as one string.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.HomeControllerInfo;
import com.dorrerio.nsm.dto.HomeMapInfo;
import com.dorrerio.nsm.dto.HomeSummaryResponse;
import com.dorrerio.nsm.dto.TeamServerInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeService extends BaseService {

    public HomeSummaryResponse getHomeSummary() {
        strCmdName = "home_page.sh";
        strCmdArgs = "-a";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        // Response
        //  0 - Total Servers
        //  1 - Generators
        //  2 - Blades
        //  3 - Controllers
        //  4 - Dedicated Servers
        //  5 - Additional Servers
        //  6 - Free Servers
        //  7 - Generator Type Servers
        //  8 - ns Type Servers
        //  9 - controller Type Servers
        // 10 - NO Type Servers
        // 11 - ON Servers
        // 12 - OFF Servers
        // 13 - Team ServerCount
        // 14 - Security Scan Service Status
        // 15 - Mailer Service Status
        // 16 - Health Check Service Status
        // 17 - Status Check Service Status
        HomeSummaryResponse response = new HomeSummaryResponse();
        response.totalServers = Integer.parseInt(cmdResponse.get(0));
        response.totalGenerators = Integer.parseInt(cmdResponse.get(1));
        response.totalBlades = Integer.parseInt(cmdResponse.get(2));
        response.totalControllers = Integer.parseInt(cmdResponse.get(3));
        response.totalDedicatedServer = Integer.parseInt(cmdResponse.get(4));
        response.totalAdditionalServer = Integer.parseInt(cmdResponse.get(5));
        response.totalFreeServer = Integer.parseInt(cmdResponse.get(6));
        response.generatorTypeServerCount = Integer.parseInt(cmdResponse.get(7));
        response.nsTypeServerCount = Integer.parseInt(cmdResponse.get(8));
        response.controllerTypeServerCount = Integer.parseInt(cmdResponse.get(9));
        response.noTypeServerCount = Integer.parseInt(cmdResponse.get(10));
        response.onServerCount = Integer.parseInt(cmdResponse.get(11));
        response.offServerCount = Integer.parseInt(cmdResponse.get(12));
        response.teams = new ArrayList<>();
        String[] splits = cmdResponse.get(13).split("\\+", -1);
        TeamServerInfo prevTeam = null;
        for (int i = 0; i < splits.length; i++) {
            String[] teamServer = splits[i].split("\\|", -1);
            String teamName = teamServer[0];
            String teamType = teamServer[1];
            int count = Integer.parseInt(teamServer[2]);
            if (prevTeam != null) {
                // A new team name closes the current team: its total is summed and it is added to
                // the list before a fresh holder starts.
                if (!prevTeam.team.equals(teamName)) {
                    prevTeam.total = prevTeam.totalController + prevTeam.totalGenerator + prevTeam.totalNetstorm + prevTeam.totalNetocean;
                    response.teams.add(prevTeam);
                    prevTeam = new TeamServerInfo(teamName);
                }
            } else {
                prevTeam = new TeamServerInfo(teamName);
            }
            // Any type other than these four is ignored. The team still appears, but that count is
            // left out of its total.
            if (teamType.equals("Controller")) {
                prevTeam.totalController = count;
            } else if (teamType.equals("Generator")) {
                prevTeam.totalGenerator = count;
            } else if (teamType.equals("Netstorm")) {
                prevTeam.totalNetstorm = count;
            } else if (teamType.equals("NO")) {
                prevTeam.totalNetocean = count;
            }
        }
        // The last team is never closed inside the loop, so it is totalled and added here.
        if (prevTeam != null) {
            prevTeam.total = prevTeam.totalController + prevTeam.totalGenerator + prevTeam.totalNetstorm + prevTeam.totalNetocean;
            response.teams.add(prevTeam);
        }
        response.securityScanServiceStatus = cmdResponse.get(14);
        response.mailerServiceStatus = cmdResponse.get(15);
        response.healthCheckServiceStatus = cmdResponse.get(16);
        response.statusCheckServiceStatus = cmdResponse.get(17);
        return response;
    }

    public List<HomeControllerInfo> getHomeControllers() {
        strCmdName = "home_page.sh";
        strCmdArgs = "-c";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        List<HomeControllerInfo> controllers = new ArrayList<>();
        for (int i = 0; i < cmdResponse.size(); i++) {
            String record = cmdResponse.get(i);
            String[] splits = record.split("\\|", -1);
            // Each line must carry at least six pipe-separated fields with a numeric first field.
            // Otherwise the exception leaves the method and no list is returned.
            HomeControllerInfo controller = new HomeControllerInfo(Integer.parseInt(splits[0]),
                    splits[1], splits[2], splits[3],
                    splits[4], splits[5]);
            controllers.add(controller);
        }
        return controllers;
    }

    public String getHomeServers() {
        strCmdName = "servers.sh";
        strCmdArgs = "-a";
        // Returns the string form of the whole result list rather than parsing it.
        return cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null).toString();
    }

    public List<HomeMapInfo> getHomeMaps() {
        strCmdName = "get_db_attributes";
        strCmdArgs = "maps";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        // Each record: pipe-separated, name first, then three numeric columns
        List<HomeMapInfo> locations = new ArrayList<>();
        for (int i = 0; i < cmdResponse.size(); i++) {
            String record = cmdResponse.get(i);
            String[] splits = record.split("\\|", -1);
            // Fields are passed out of order: the fourth field goes second, followed by the second
            // and third fields. For example, 'X|1|2|3' becomes HomeMapInfo("X", 3, 1, 2).
            locations.add(new HomeMapInfo(splits[0], Integer.parseInt(splits[3]), Integer.parseInt(splits[1]), Integer.parseInt(splits[2])));
        }
        return locations;
    }
}
