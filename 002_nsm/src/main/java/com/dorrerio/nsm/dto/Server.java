/*
 * One server's location, identity, hardware, disk space, kernel, security, scan and vendor details
 * with refreshAt; seq, cpu and ramInGB are ints while every other value, disk sizes included, is
 * text.
 */
package com.dorrerio.nsm.dto;

public class Server {
    public int seq;
    public String state;
    public String country;
    public String zone;
    public String name;
    public String ip;
    public String model;
    public String frequency;
    public int cpu;
    public int ramInGB;
    public String totalDiskSpace;
    public String availableDiskSpaceRoot;
    public String availableDiskSpaceHome;
    public String kernal;
    public String securityGroup;
    public String scanReportUrl;
    public String openPorts;
    public String rating;
    public String vendor;
    public String location;
    public String refreshAt;
}
