/*
 * Manages locations through location.sh. Add and delete send a colon-joined location argument and
 * check the script's text for success, while listing parses one pipe-separated line per location.
 * Like the other services, it keeps the command and its result in inherited fields that each call
 * overwrites.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.AddLocationReq;
import com.dorrerio.nsm.dto.DeleteLocationReq;
import com.dorrerio.nsm.dto.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationService extends BaseService {

    public void addLocation(AddLocationReq request) throws Exception {
        strCmdName = "location.sh";
        // The value is ordered city:country:state:zone, which differs from the City|State|Country
        // order of the listing output.
        cmdArgList = new String[] {"-u", "dorrerio", "-a",
                request.city + ":" + 
                request.country + ":" + 
                request.state + ":" +  
                request.zone};
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "dorrerio", null);
        String response = cmdResponse.toString();
        // Success is judged only by the phrase 'updated successfully' appearing anywhere in the
        // result's string form. Any other output is raised with the full output in the message.
        if(!response.contains("updated successfully"))
            throw new Exception("Error in Adding Location. Error - " + response);
    }

    public void deleteLocation(DeleteLocationReq request) throws Exception {
        strCmdName = "location.sh";
        // Delete sends the same key as add minus the zone, so a location is named by
        // city:country:state.
        cmdArgList = new String[] {"-u", "dorrerio", "-d",
                request.city + ":" + 
                request.country + ":" + 
                request.state};
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, "dorrerio", null);
        String response = cmdResponse.toString();
        if(!response.contains("updated successfully"))
            throw new Exception("Error in Deleting Location. Error - " + response);
    }        
    
    public List<Location> getLocations() {
        strCmdName = "location.sh";
        strCmdArgs = " -l ";
        cmdResponse = cmdExec.getResultByCommand(strCmdName, strCmdArgs, 1, "dorrerio", null);
        List<Location> response = new ArrayList<>();
        // Response:
        //  Seq|City|State|Country|Latitude|Longitude|Country Code|Zone|Server Count
        for(int i=0; i<cmdResponse.size(); i++){
            String record = cmdResponse.get(i);
            // No limit is given, so trailing empty fields are dropped. A line ending in an empty
            // server count gives fewer than nine fields, and the lookup of index 8 throws.
            String[] splits = record.split("\\|");
            try {
                Location location = new Location();
                location.seq = Integer.parseInt(splits[0]);
                location.city = splits[1];
                location.state = splits[2];
                location.country = splits[3];
                location.lattitude = splits[4];
                location.longitude = splits[5];
                location.countryCode = splits[6];
                location.zone = splits[7];
                location.serverCount = Integer.parseInt(splits[8]);
                response.add(location);
            } catch(Exception ex) {
                System.out.println("getLocations: Invalid Record - " + cmdResponse.get(i));
            }
        }
        return response;
    }
}
