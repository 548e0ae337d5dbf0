/*
 * One log entry; the constructor maps sno to seq, time to timestamp and log to comment.
 */
package com.dorrerio.nsm.dto;

public class Log {
    public Log(int sno, String user, String time, String log) {
        this.seq = sno;
        this.user = user;
        this.timestamp = time;
        this.comment = log;
    }
    public int seq;
    public String user;
    public String timestamp;
    public String comment;
}
