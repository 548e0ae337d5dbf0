/*
 * Contract for producing a Guid message; GuidResource returns its result for GET requests.
 */
package com.mellabex.jrz.services;

import com.mellabex.jrz.protos.JrzProtos;

public interface IGuidService
{
    public JrzProtos.Guid getGuid();
}
