/*
 * Holds the country, state and city that identify a location to delete.
 */
package com.dorrerio.nsm.dto;

public class DeleteLocationReq {
    public String country;
    public String state;
    public String city;
    
}
