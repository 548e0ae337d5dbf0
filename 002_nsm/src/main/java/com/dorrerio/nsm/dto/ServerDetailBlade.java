/*
 * One blade entry inside ServerDetail, with its type, team, project, owner, allocation, build,
 * upgrade time and controller name and blade.
 */
package com.dorrerio.nsm.dto;

public class ServerDetailBlade {
    public int seq;
    public String name;
    public String type;
    public String team;
    public String project;
    public String owner;
    public String allocation;
    public String buildVersion;
    public String upgradeTime;
    public String controllerName;
    public String controllerBlade;
   
    
}
