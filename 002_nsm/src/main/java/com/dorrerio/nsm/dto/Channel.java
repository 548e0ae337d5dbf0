/*
 * Holds team, project, owner and generator count fields, all package-private.
 */
package com.dorrerio.nsm.dto;

public class Channel {
    int seq;
    String team;
    String project;
    String owner;
    String generatorCount;
    
}
