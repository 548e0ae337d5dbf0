/*
 * Detailed view of one server with its attributes as text and a list of its blades, which starts
 * as an empty list rather than null.
 */
package com.dorrerio.nsm.dto;

import java.util.ArrayList;
import java.util.List;

public class ServerDetail {
    public String name;
    public String ip;
    public String osVersion;
    public String status;
    public String serverType;
    public String vendor;
    public String location;
    public String zone;
    public String cpu;
    public String ram;
    public String diskSize;
    public String securityGroup;
    public List<ServerDetailBlade> blades = new ArrayList<>();
}
