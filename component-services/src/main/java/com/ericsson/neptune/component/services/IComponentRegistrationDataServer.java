/*
 * Declares the REST contract for fetching a component's registration data as XML.
 */
package com.ericsson.neptune.component.services;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/")
public interface IComponentRegistrationDataServer {
    
    /**
     * The path segment supplies the component name, and the Authorization header is passed
     * through.
     */
    @GET
    @Produces({ "application/xml" })
    @Path("{ComponentName}/component")
    public Response getRegistrationData(@HeaderParam("Authorization") String authorizationHeader, @PathParam("ComponentName") String componentName);
    
}
