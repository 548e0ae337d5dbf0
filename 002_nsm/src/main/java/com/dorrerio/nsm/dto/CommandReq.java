/*
 * Target IP and command label that CommonService.executeCommand maps to a command.sh option.
 */
package com.dorrerio.nsm.dto;

public class CommandReq {
    public String ip;
    public String command;//df, postgres 
}
