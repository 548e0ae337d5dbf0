/*
 * Shared base for services: one CmdExec per instance, a fixed login name, and fields each call
 * fills with its command, arguments and response.
 */
package com.dorrerio.nsm.services;

import java.util.Vector;

import pac1.Bean.CmdExec;

public class BaseService {
    final static protected String sesLoginName = "dorrerio";
    protected CmdExec cmdExec = null;
    protected String strCmdName, strCmdArgs;
    protected String[] cmdArgList;
    protected Vector <String> cmdResponse;
    
    public BaseService() {
       cmdExec = new CmdExec();
    }
}
