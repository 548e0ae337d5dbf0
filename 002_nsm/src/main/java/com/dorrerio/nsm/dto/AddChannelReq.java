/*
 * Team, channel and owner fields that addChannel passes to channel.sh.
 */
package com.dorrerio.nsm.dto;

public class AddChannelReq {
    public String team;
    public String channel;
    public String owner;
}
