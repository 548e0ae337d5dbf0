package com.dorrerio.nsm.dto;

public class NewServer {
    public String name;
    public String ip;
    public String vendor;
    public String location;
    public String serverType;
    public String state;
    public String country;
}
