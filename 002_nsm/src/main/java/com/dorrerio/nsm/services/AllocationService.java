/*
 * Runs allocation shell scripts through the inherited CmdExec and turns their output into objects
 * or exceptions. Query methods set strCmdName and cmdArgList, run the command, then either split
 * each returned line on pipes into AllocationController or Blade records or hand the lines back as
 * a String array. Change methods first write a plus-separated request line, ending with its own
 * UUID, to a file under /tmp, then pass that UUID to the script and throw when the output mentions
 * ERROR. Command name, arguments and response live in inherited instance fields that every call
 * overwrites, so each call must finish with them before the next one starts on the same instance.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.AllocationController;
import com.dorrerio.nsm.dto.Blade;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AllocationService extends BaseService {

    /**
     * Lists controllers for a team and project by running the allocation script with -C. Field 0
     * is skipped, fields 1 to 6 fill seq through type, 7 gives status, 8 to 10 are not read, and
     * 11 to 16 fill the rest. A line with fewer than 17 fields or a non-integer seq is logged and
     * dropped instead of failing the whole list.
     */
    public List<AllocationController> getControllers(String team, String project) {
        strCmdName = "get_servers_for_allocation.sh";
        cmdArgList = new String[] {"-t", team, "-p", project, "-C"};
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        
        List<AllocationController> res = new ArrayList<>();
        for (int i = 0; i < cmdResponse.size(); i++) {
            // The -1 limit keeps trailing empty fields, so an empty last column still has an
            // index; for example x|3|a|| gives five fields, not three.
            String fields[] = cmdResponse.get(i).split("\\|", -1);
            try {
                AllocationController record = new AllocationController();
                record.seq = Integer.parseInt(fields[1]);
                record.serverName = fields[2];
                record.serverIp = fields[3];
                record.bladeName = fields[4];
                record.osVersion = fields[5];
                record.type = fields[6];
                
                // Only the exact text t marks the server ON; f, an empty value or anything else
                // becomes OFF.
                if (fields[7].equals("t")) {
                    record.status = "ON";
                } else {
                    record.status = "OFF";
                }
                
                record.allocation = fields[11];
                record.shared = fields[12];
                // An empty shared column is shown as none rather than as a blank.
                if (record.shared.equals("")) {
                    record.shared = "none";
                }
                record.buildVersion = fields[13];
                record.backupController = fields[14];
                record.backupBlade = fields[15];
                record.upgradationDate = fields[16];
                
                res.add(record);
            } catch (Exception e) {
                System.out.println("getControllers: Invalid record - " + cmdResponse.get(i)) ;
            }
        }
        return res;
    }

    public List<Blade> getAllocatedBlades(String team, String project) {
        return getBlades(team, project, "allocated");
    }

    /**
     * Free blades are not tied to a team, so null team and project are passed and go unused by the
     * -F branch.
     */
    public List<Blade> getFreeBlades() {
        return getBlades(null, null, "free");
    }

    /**
     * Runs the allocation script and parses each pipe-separated line into a Blade, using the same
     * positions as getControllers for fields 1 to 7 and reading 11 to 13 as allocation, build and
     * upgrade date. Any type other than free, allocated included, selects -A with team and
     * project; type must not be null because equals is called on it. Lines with fewer than 14
     * fields or a non-integer seq are logged and skipped.
     */
    public List<Blade> getBlades(String team, String project, String type) {
        strCmdName = "get_servers_for_allocation.sh";
        
        if (!type.equals("free"))
            cmdArgList = new String[] {"-t", team, "-p", project, "-A"};// -C (controller), -A (allocated), -F (free)
        else
            cmdArgList = new String[] {"-F"};
            
            
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        
        List<Blade> res = new ArrayList<>();
        for (int i = 0; i < cmdResponse.size(); i++) {
            String fields[] = cmdResponse.get(i).split("\\|", -1);
            try {
                Blade record = new Blade();
                record.seq = Integer.parseInt(fields[1]);
                record.name = fields[2];
                record.ip = fields[3];
                record.blade = fields[4];
                record.uversion = fields[5];
                record.machine = fields[6];
                
                if (fields[7].equals("t")) {
                    record.status = "ON";
                } else {
                    record.status = "OFF";
                }
                record.allocation = fields[11];
                record.build = fields[12];
                record.upgradeDate = fields[13];
                
                
                res.add(record);
            } catch (Exception e) {
                System.out.println("getBlades: Invalid record -  " + cmdResponse.get(i)) ;
            }
        }
        return res;
    }

    /**
     * Returns each output line of get_db_attributes projects as one entry, in script order, with
     * no parsing.
     */
    public String[] getProjects(String team) {
        strCmdName = "get_db_attributes";
        cmdArgList = new String[] {"projects", team};
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        
        return cmdResponse.toArray(new String[cmdResponse.size()]);
    }
    
    /**
     * Returns each output line of get_db_attributes controllers for the team and project as one
     * entry, unparsed.
     */
    public String[] getControllersList(String team, String project) {
        strCmdName = "get_db_attributes";
        cmdArgList = new String[] {"controllers", team, project};
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        
        return cmdResponse.toArray(new String[cmdResponse.size()]);
    }
    
    
    /**
     * Writes tmpData plus a final +uuid and newline to /tmp/<uuid> and returns the uuid, so a
     * script given the uuid can find the file and read the same id from its last field. Bytes use
     * the platform default charset. For example data a+b becomes the content a+b+<uuid> followed
     * by a newline.
     */
    private String writeToTmpFile(String tmpData) throws Exception {
        String uuid = UUID.randomUUID().toString();
        
        FileOutputStream fpw = new FileOutputStream(new File("/tmp/" + uuid));
        tmpData +=  "+" + uuid + "\n";
        fpw.write(tmpData.getBytes());
        fpw.close();
        
        return uuid;
    }

    /**
     * Requests a build upgrade: the request file holds serverIp, team, project and an action tag,
     * while the script gets the version, the file id and the login name as flags. If any output
     * line contains ERROR it throws with the first line, which need not be the line that held
     * ERROR.
     */
    public void upgradeBuild(String serverIp, String team, String project, String version) throws Exception {

        String data = serverIp, uuid;
        data += "+" + team + "+" + project + "+" + "netstorm_upgrade";
        uuid  = writeToTmpFile(data);
        
        strCmdName = "build_upgrade_from_portal.sh";
        cmdArgList = new String[] {"-n", version, "-i", uuid, "-u", sesLoginName};

        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        // toString joins every response line, so ERROR anywhere in the output counts as failure.
        if (cmdResponse.toString().contains("ERROR")) {
            throw new Exception("Error: " + cmdResponse.get(0));
        }

    }

    
    /**
     * Shares a controller with sharedTeam; serverIp and project reach the script only through the
     * request file, while team, sharedTeam, the file id and login name go as flags.
     */
    public void shareController(String serverIp, String team, String project, String sharedTeam) throws Exception {
        String data = serverIp, uuid;
        data += "+" + team + "+" + project + "+" + "shareController";
        uuid  = writeToTmpFile(data);

        strCmdName = "share_controller.sh";
        cmdArgList = new String[] {"-t", team, "-c", sharedTeam, "-i", uuid, "-u", sesLoginName};
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        if (cmdResponse.toString().contains("ERROR")) {
            throw new Exception("Error: " + cmdResponse.get(0));
        }
    }
    
    /**
     * Assigns bkp_controller as backup; server, team and project reach the script only through the
     * request file.
     */
    public void backupController(String serverIp, String team, String project, String bkp_controller) throws Exception {
        String data = serverIp, uuid;
        data += "+" + team + "+" + project + "+" + "backupController";
        uuid  = writeToTmpFile(data);

        strCmdName = "assign_backup_controller.sh";
        cmdArgList = new String[] {"-b", bkp_controller, "-i", uuid, "-u", sesLoginName};
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        
        if (cmdResponse.toString().contains("ERROR")){
            throw new Exception("Error: " + cmdResponse.get(0));
        }
    }
    
    /**
     * Assigns servers under parent_blade: the request line starts with serverData, then parent
     * blade, team, project and parentType. This script gets a single argument string, a leading
     * space then uuid and login name separated by a space, through the String form of
     * getResultByCommand.
     */
    public void assignController(String serverData, String team, String project, String parentType, String parent_blade) throws Exception {
        String data = serverData, uuid;
        data += "+" + parent_blade + "+" + team + "+" + project + "+" + parentType;
        uuid  = writeToTmpFile(data);

        strCmdName = "assign_servers.sh";
        strCmdArgs = " " + uuid + " " + sesLoginName; 
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, sesLoginName, null);
        
        if (cmdResponse.toString().contains("ERROR")){
            throw new Exception("Error: " + cmdResponse.get(0));
        }
    }
}
