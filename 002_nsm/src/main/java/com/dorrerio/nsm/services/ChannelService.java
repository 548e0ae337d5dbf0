/*
 * Adds and deletes channels by running channel.sh with team and channel flags, an owner flag for
 * adds, and the fixed login name. Success is judged only by the word successfully appearing in the
 * joined output; otherwise the whole output goes into the thrown exception's message.
 */
package com.dorrerio.nsm.services;

import com.dorrerio.nsm.dto.AddChannelReq;
import com.dorrerio.nsm.dto.DeleteChannelReq;

public class ChannelService extends BaseService {

    /**
     * ./channel.sh -t &lt;team&gt; -c &lt;channel&gt; -o &lt;owner&gt; -u dorrerio -a
     */
    public void addChannel(AddChannelReq req) throws Exception {
        strCmdName = "channel.sh";
        cmdArgList = new String[] {"-t", req.team, "-c", req.channel, "-o", req.owner, "-u", sesLoginName, "-a"};
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        
        String ans = cmdResponse.toString();
        
        // The match is case-sensitive, so output saying Successfully with a capital letter is
        // treated as an error.
        if (!ans.contains("successfully")) {
            throw new Exception("Error in Adding Channel. Error - " + ans);
        }
    }    
    
    /**
     * ./channel.sh -t &lt;team&gt; -c &lt;channel&gt; -u dorrerio -d
     */
    public void deleteChannel(DeleteChannelReq req) throws Exception {
        strCmdName = "channel.sh";
        cmdArgList = new String[] {"-t", req.team, "-c", req.channel, "-u", sesLoginName, "-d"};
        
        cmdResponse = cmdExec.getResultByCommand(strCmdName, cmdArgList, 1, sesLoginName, null);
        
        String ans = cmdResponse.toString();
        
        if (!ans.contains("successfully")) {
            throw new Exception("Error in Deleteing Channel. Error - " + ans);
        }
    }
    
}
