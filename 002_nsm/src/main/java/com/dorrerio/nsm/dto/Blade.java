/*
 * One blade row parsed by AllocationService.getBlades from pipe-separated script output; status is
 * ON or OFF, and team, channel, owner, bandwidth and refreshAt are not set there.
 */
package com.dorrerio.nsm.dto;

public class Blade {
    public int seq;
    public String name;
    public String ip;
    public String blade;
    public String uversion;
    public String machine;
    public String status;
    public String team;
    public String channel;
    public String owner;
    public String allocation;
    public String build;
    public String upgradeDate;
    public String refreshAt;
    public String bandwidth;
    
}
