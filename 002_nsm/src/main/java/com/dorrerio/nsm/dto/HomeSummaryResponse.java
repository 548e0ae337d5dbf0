/*
 * Carries summary totals: server, generator, blade and controller counts, splits by allocation
 * kind, by server type and by on or off status, a per-team breakdown as TeamServerInfo entries,
 * and four service status strings.
 */
package com.dorrerio.nsm.dto;

import java.util.List;

public class HomeSummaryResponse {
    public int totalServers;
    public int totalGenerators;
    public int totalBlades;
    public int totalControllers;
    public int totalDedicatedServer;
    public int totalAdditionalServer;
    public int totalFreeServer;
    public int generatorTypeServerCount;
    public int controllerTypeServerCount;
    public int nsTypeServerCount;
    public int noTypeServerCount;
    public int onServerCount;
    public int offServerCount;
    public List<TeamServerInfo> teams;
    public String securityScanServiceStatus;
    public String mailerServiceStatus;
    public String healthCheckServiceStatus;
    public String statusCheckServiceStatus;
}
