/*
 * Contract for producing a Status message, which StatusResource returns for GET requests.
 */
package com.mellabex.jrz.services;

import com.mellabex.jrz.protos.JrzProtos;

public interface IStatusService
{
    public JrzProtos.Status getStatus();
}
