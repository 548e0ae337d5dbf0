/*
 * Holds one controller's sequence number, name, IP, blade, team and project, all set at once by
 * the constructor, which stores each argument unchanged.
 */
package com.dorrerio.nsm.dto;

public class HomeControllerInfo {
    public int seq;
    public String name;
    public String ip;
    public String blade;
    public String team;
    public String project;
    
    public HomeControllerInfo(int seq, String name, String ip, String blade, String team, String project) {
        super();
        this.seq = seq;
        this.name = name;
        this.ip = ip;
        this.blade = blade;
        this.team = team;
        this.project = project;
    }
}
