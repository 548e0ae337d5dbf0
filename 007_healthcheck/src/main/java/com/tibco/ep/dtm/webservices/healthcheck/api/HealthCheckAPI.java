package com.tibco.ep.dtm.webservices.healthcheck.api;

import com.tibco.ep.dtm.management.DtmNode;
import com.tibco.ep.dtm.webservices.healthcheck.model.NodeStatus;
import com.tibco.ep.dtm.webservices.healthcheck.service.NodeStatusService;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * JAX-RS resource to get node's status. Also provides redirection to node's help-ui.
 *
 */
@Path("/")
public class HealthCheckAPI {

    static final String CONTEXT_STATUS = "/status";
    private final NodeStatusService nodeStatusService = new NodeStatusService();

    /**
     * Gets redirecting help page UI.
     *
     * @return object of Response
     */
    @GET
    public Response redirectToHelpUIPage() {

        final String redirectionURL = nodeStatusService.getHelpUIAddress();

        URI uri;
        try {
            uri = new URI(redirectionURL);
        } catch (URISyntaxException e) {
            // A malformed help-ui address becomes a server error (500) rather than a redirect,
            // carrying only the parser's message.
            throw new WebApplicationException(e.getMessage());
        }

        // 303 See Other, so clients follow the redirect with a GET.
        return Response.seeOther(uri).build();
    }

    /**
     * Returns node's name and state
     *
     * @return response with status code. Returns SERVICE_UNAVAILABLE(503) when node is not started else OK(200).
     */
    @GET
    @Path(CONTEXT_STATUS)
    public Response getNodeStatus() {
        final NodeStatus nodeStatus = nodeStatusService.getNodeStatus();

        // Any state other than STARTED gets 503, but the body still carries the node's name and
        // state.
        if (nodeStatus.getNodeState().equals(DtmNode.State.STARTED)) {
            return Response.ok().entity(nodeStatus).build();
        }

        return Response.status(Response.Status.SERVICE_UNAVAILABLE).entity(nodeStatus).build();
    }
}
