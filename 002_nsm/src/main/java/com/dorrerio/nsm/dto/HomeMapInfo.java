/*
 * Pairs a location name with the integers CC, VP and VM, each stored unchanged by the constructor.
 */
package com.dorrerio.nsm.dto;

public class HomeMapInfo {
    public String location;
    public int CC;
    public int VP;
    public int VM;
    
    
    public HomeMapInfo(String location, int cC, int vP, int vM) {
        super();
        this.location = location;
        CC = cC;
        VP = vP;
        VM = vM;
    }
    
    
}
