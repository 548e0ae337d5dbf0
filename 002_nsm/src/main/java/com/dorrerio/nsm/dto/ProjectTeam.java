/*
 * Holds a team's sequence number, name, project, owner and blade count.
 */
package com.dorrerio.nsm.dto;

public class ProjectTeam {
    public int seq;
    public String name;
    public String project;
    public String owner;
    public int bladesCount;
}
