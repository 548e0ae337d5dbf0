/*
 * Serves generated tone audio: a GET on /wav passes its query parameters to
 * ToneGenerator.generate, treats the returned string as a file path and returns that file as
 * audio/wav.
 */
package org.glassfish.jersey.examples.tonegen;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@Path("/wav")
@Produces("audio/wav")
public class WavResource {

    /**
     * toneSequence has no default and is null when omitted; both durations fall back to 300.
     */
    @GET
    public Response getWav(@QueryParam("toneSequence") String toneSequence, 
        @DefaultValue("300")@QueryParam("toneDuration") int toneDuration,
        @DefaultValue("300")@QueryParam("silenceDuration") int silenceDuration) {

        File wavFile;
        
        try {
            wavFile = new File(ToneGenerator.generate(toneSequence, toneDuration, silenceDuration));
        } catch (LineUnavailableException ex) {
            // A WebApplicationException built from a cause alone yields a 500 response.
            throw new WebApplicationException(ex);
        } catch (IOException ex) {
            throw new WebApplicationException(ex);
        }
        
        return Response.ok(wavFile, "audio/wav").build();
        
    }
}
