/*
 * Supplies lookup lists from scripts. Fixed rows of get_db_attributes become named arrays, vendor
 * and team script output is passed through as arrays, and channel.sh lines are grouped into a map
 * of team to channels. Each call overwrites the inherited command and result fields.
 */
package com.dorrerio.nsm.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataService extends BaseService {

    public Map<String, String[]> getCommonMetadata() {
        strCmdName = "get_db_attributes";
        strCmdArgs = "";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        Map<String, String[]> response = new HashMap<>();
        // Rows are read by fixed index, and rows 2, 8 and 11 to 16 are not used. The empty catch
        // stops filling at the first missing row and returns what was put so far. With only eight
        // lines, the keys up to serverType are present, while serversName, serversIp and
        // securityGroup are absent.
        try {
            response.put("osVersion", cmdResponse.get(0).split("\\|", -1));
            response.put("machineType", cmdResponse.get(1).split("\\|", -1));
            response.put("channels", cmdResponse.get(3).split("\\|", -1));
            response.put("teams", cmdResponse.get(4).split("\\|", -1));
            response.put("owners", cmdResponse.get(5).split("\\|", -1));
            response.put("allocationType", cmdResponse.get(6).split("\\|", -1));
            response.put("serverType", cmdResponse.get(7).split("\\|", -1));
            
            response.put("serversName", cmdResponse.get(9).split("\\|", -1));
            response.put("serversIp", cmdResponse.get(10).split("\\|", -1));

            response.put("securityGroup", cmdResponse.get(17).split("\\|", -1));
        } catch(Exception e) {}
        return response;
    }
    
    public String[] getVendors() {
        strCmdName = "vendor.sh";
        strCmdArgs = " -o ";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        return cmdResponse.toArray(new String[cmdResponse.size()]);
    }

    public String[] getTeams() {
        strCmdName = "team.sh";
        strCmdArgs = " -O";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        return cmdResponse.toArray(new String[cmdResponse.size()]);
    }
    
    public Map<String, String[]> getTeamChannelMap() {
        strCmdName = "channel.sh";
        strCmdArgs = " -l ";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        // Sorting the whole lines puts all lines that share the same 'team|' prefix next to each
        // other, and exact duplicates side by side. The single pass below relies on this order.
        Collections.sort(cmdResponse);
        Map<String, String[]> response = new HashMap<>();
        String prevTeam = "";
        List<String> channels = new ArrayList<>();
        for(int i=0; i<cmdResponse.size(); i++){
            String[] record = cmdResponse.get(i).split("\\|", -1);
            if(!record[0].equals(prevTeam)){
                if(!prevTeam.equals("")) {
                    // toArray copies the list before clear() empties it for the next team, so each
                    // map value keeps its own channels.
                    response.put(prevTeam, channels.toArray(new String[channels.size()]));
                }
                channels.clear();
                prevTeam = record[0];
            }
            // records are sorted, so duplicates are adjacent
            if(channels.size() > 0 && channels.get(channels.size()-1).equals(record[1])) {
                continue;
            }
            channels.add(record[1]);
        }
        // The final team is stored here. With no lines at all, the map stays empty.
        if(channels.size() > 0){
            response.put(prevTeam, channels.toArray(new String[channels.size()]));
        }
        return response;
    }
}
