/*
 * One location with zone, country, state, city, coordinates, country code and a server count.
 */
package com.dorrerio.nsm.dto;

public class Location {
    public int seq;
    public String zone;
    public String country;
    public String state;
    public String lattitude;
    public String longitude;
    public String countryCode;
    public String city;
    public int serverCount;
}
