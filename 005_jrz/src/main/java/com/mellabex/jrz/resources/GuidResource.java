/*
 * Answers HTTP GET on the guid path with the Guid message from an IGuidService, produced as JSON;
 * getGuid adds nothing and returns the service result directly.
 */
package com.mellabex.jrz.resources;

import com.google.inject.Inject;
import com.mellabex.jrz.protos.JrzProtos;
import com.mellabex.jrz.services.IGuidService;
import com.mellabex.jrz.services.impl.GuidServiceImpl;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("guid")
public class GuidResource
{
    
    private IGuidService service;

    /**
     * Used when the resource is built without injection; it then makes its own GuidServiceImpl.
     */
    public GuidResource() {
        this.service = new GuidServiceImpl();
    }

    /**
     * Guice injection picks this constructor and supplies the bound IGuidService.
     */
    @Inject
    public GuidResource(IGuidService service) {
        this.service = service;
    }


    @GET
    @Produces("application/json")
    public JrzProtos.Guid getGuid() {
        return service.getGuid();
    }

}
