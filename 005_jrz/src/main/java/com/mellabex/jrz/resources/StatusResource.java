/*
 * Answers HTTP GET on the status path with the Status message from an IStatusService, produced as
 * JSON, returned unchanged.
 */
package com.mellabex.jrz.resources;

import com.mellabex.jrz.protos.JrzProtos;
import com.mellabex.jrz.services.IStatusService;
import com.mellabex.jrz.services.impl.StatusServiceImpl;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("status")
public class StatusResource
{
    
    /**
     * Fixed to StatusServiceImpl; no constructor accepts another service, unlike GuidResource.
     */
    private final IStatusService service = new StatusServiceImpl();

    @GET
    @Produces("application/json")
    public JrzProtos.Status getStatus() {
        return service.getStatus();
    }

}
