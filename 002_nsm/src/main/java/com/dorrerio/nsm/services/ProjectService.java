/*
 * Lists teams from clients.sh, turning each Name|Project|Owner|Blades Count line into a
 * ProjectTeam numbered by its line position.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.ProjectTeam;

import java.util.ArrayList;
import java.util.List;

public class ProjectService extends BaseService {

    public List<ProjectTeam> getTeams() {
        strCmdName = "clients.sh";
        strCmdArgs = "";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        List<ProjectTeam> response = new ArrayList<>();
        // Response:
        //  Name|Project|Owner|Blades Count
        for(int i=0; i<cmdResponse.size(); i++){
            String[] splits = cmdResponse.get(i).split("\\|", -1);
            try {
                ProjectTeam team = new ProjectTeam();
                team.seq = i+1; 
                team.name = splits[0];
                team.project = splits[1];
                team.owner = splits[2];
                team.bladesCount = Integer.parseInt(splits[3]);
                response.add(team);
            } catch(Exception ex) {
                System.out.println("getTeams: Invalid Record - " + cmdResponse.get(i));
            }
        }
        return response;
    }
}
