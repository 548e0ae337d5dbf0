/*
 * Fetches one log through logs.sh, choosing the flag from the type name and returning the output
 * lines as an array.
 */
package com.dorrerio.nsm.services;

public class LogService extends BaseService {

    public String[] getLogs(String type) {
        strCmdName = "logs.sh";
        strCmdArgs = "";
        // An unknown type keeps the empty argument, so logs.sh runs with no flag. type must not be
        // null, since equals is called on it.
        if(type.equals("ccvp")) {
            strCmdArgs = " -c ";
        } else if(type.equals("vm")) {
            strCmdArgs = " -v ";
        } else if(type.equals("addDelete")) {
            strCmdArgs = " -d ";
        } else if(type.equals("blade")) {
            strCmdArgs = " -b ";
        } else if(type.equals("failure")) {
            strCmdArgs = " -f ";
        } else if(type.equals("allocation")) {
            strCmdArgs = " -a ";
        }
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        return cmdResponse.toArray(new String[cmdResponse.size()]);
    }

}
