/*
 * Per-team counters for controllers, generators, two further server kinds and a total; all start
 * at zero and the constructor sets only the team.
 */
package com.dorrerio.nsm.dto;

public class TeamServerInfo {
    public String team;
    public int totalController = 0;
    public int totalGenerator = 0;
    public int totalNetstorm = 0;
    public int totalNetocean = 0;
    public int total = 0;
    
    public TeamServerInfo (String team) {
        this.team = team;
    }
}
