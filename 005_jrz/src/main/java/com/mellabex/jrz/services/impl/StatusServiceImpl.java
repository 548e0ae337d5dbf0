package com.mellabex.jrz.services.impl;

import com.mellabex.jrz.protos.JrzProtos;
import com.mellabex.jrz.services.IStatusService;

public class StatusServiceImpl implements IStatusService
{

    /**
     * Set by JrzApplication when it starts the server; the JVM (Maven's, under exec:java) may have started long before.
     */
    public static long startTime;

    /**
     * The server's start time and the milliseconds since it, not the JVM's.
     */
    @Override
    public JrzProtos.Status getStatus() {
        return JrzProtos.Status.newBuilder()
                .setStatus("running")
                .setStartTime(startTime)
                .setUptime(System.currentTimeMillis() - startTime)
                .build();
    }

}
