/*
 * Answers each call with a new Guid message holding a random UUID in its 36-character text form.
 */
package com.mellabex.jrz.services.impl;

import com.mellabex.jrz.protos.JrzProtos;
import com.mellabex.jrz.services.IGuidService;

import java.util.UUID;

public class GuidServiceImpl implements IGuidService
{

    @Override
    public JrzProtos.Guid getGuid() {
        return JrzProtos.Guid.newBuilder().setGuid(UUID.randomUUID().toString()).build();
    }

}
