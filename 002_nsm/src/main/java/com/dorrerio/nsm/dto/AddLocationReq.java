/*
 * Holds zone, country, state and city values for adding a location.
 */
package com.dorrerio.nsm.dto;

public class AddLocationReq {
    public String zone;
    public String country;
    public String state;
    public String city;
}
