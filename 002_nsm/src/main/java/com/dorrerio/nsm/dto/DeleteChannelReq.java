/*
 * Team and channel that deleteChannel passes to channel.sh with -d.
 */
package com.dorrerio.nsm.dto;

public class DeleteChannelReq {
    public String team;
    public String channel;
}
