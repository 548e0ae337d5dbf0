/*
 * One controller row from getControllers, filled from pipe-separated script output; status holds
 * ON or OFF, and shared holds none when its column is empty.
 */
package com.dorrerio.nsm.dto;

public class AllocationController {
    public int seq;
    public String serverName;
    public String serverIp;
    public String bladeName;
    public String osVersion;
    public String type;
    public String status;
    public String allocation;
    public String shared;
    public String buildVersion;
    public String backupController;
    public String backupBlade;
    public String upgradationDate;
    public String configuration;
}
