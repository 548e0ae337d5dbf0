/*
 * One vendor's sequence number, name and server count, all set by the constructor.
 */
package com.dorrerio.nsm.dto;

public class Vendor {
    public int seq;
    public String name;
    public int serverCount;
    public Vendor(int seq, String name, int serverCount) {
        super();
        this.seq = seq;
        this.name = name;
        this.serverCount = serverCount;
    }
    
    
}
