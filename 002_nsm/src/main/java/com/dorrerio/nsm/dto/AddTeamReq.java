/*
 * Holds the name, channel and owner values for adding a team.
 */
package com.dorrerio.nsm.dto;

public class AddTeamReq {
    public String name;
    public String channel;
    public String owner;
}
