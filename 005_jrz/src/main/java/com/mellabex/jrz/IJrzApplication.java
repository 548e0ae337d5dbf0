/*
 * Declares an application's lifecycle calls: init with command-line arguments, and start, join on
 * and stop a server.
 */
package com.mellabex.jrz;

public interface IJrzApplication
{
 
    public void init(String[] args) throws Exception;
    public void startServer() throws Exception;
    public void joinOnServer() throws InterruptedException;
    public void stopServer() throws Exception;

}
