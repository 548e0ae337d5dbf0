/*
 * Runs preset diagnostic commands against a given IP through command.sh and lists builds from
 * builds_on_hub.sh, handing back the script output lines as text.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.CommandReq;

public class CommonService extends BaseService {

    public String executeCommand(CommandReq req) {
        String command = "";
        strCmdName = "command.sh";

        // Only these eight exact labels are accepted, each mapped to a one-letter option; any
        // other label returns an empty string without running anything, and a null command throws
        // NullPointerException from the switch.
        switch (req.command) {
        case "df":command = "a";break;
        case "postgres": command = "b";break;
        case "Free memory": command = "c";break;
        case "tomcat": command = "d";break;
        case "top": command = "e";break;
        case "ifconfig": command = "f";break;
        case "netstat": command = "g";break;
        case "cpu": command = "h";break;
        default: return "";
        }

        cmdArgList = new String[] {"-i", req.ip, command};

        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);

        // Output lines are joined with newlines, so an empty response gives an empty string.
        return String.join("\n", cmdResponse.toArray(new String[cmdResponse.size()]));
    }
    /**
     * Uses the String-argument form with empty arguments; each output line becomes one array
     * entry.
     */
    public String[] getBuildsOnBuildHub() {
        strCmdName = "builds_on_hub.sh";
        strCmdArgs = "";
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, sesLoginName, null);
        
        return cmdResponse.toArray(new String[cmdResponse.size()]);
    }
    

}
