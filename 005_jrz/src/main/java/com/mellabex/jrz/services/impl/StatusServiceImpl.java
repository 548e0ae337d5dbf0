package com.mellabex.jrz.services.impl;

import com.mellabex.jrz.protos.JrzProtos;
import com.mellabex.jrz.services.IStatusService;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public class StatusServiceImpl implements IStatusService
{

    /**
     * The server runs in this JVM, so its start time and uptime are the server's.
     */
    @Override
    public JrzProtos.Status getStatus() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        return JrzProtos.Status.newBuilder()
                .setStatus("running")
                .setStartTime(runtime.getStartTime())
                .setUptime(runtime.getUptime())
                .build();
    }

}
