/*
 * Holds server, blade, allocation, machine type and security group values for a server edit.
 */
package com.dorrerio.nsm.dto;

public class EditServerReq {
    public String server;
    public String blade;
    public String allocation;
    public String machineType;
    public String securityGroup;
}
