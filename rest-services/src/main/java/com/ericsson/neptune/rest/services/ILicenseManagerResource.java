package com.ericsson.neptune.rest.services;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/licensing")
public interface ILicenseManagerResource {

	/**
	 * 
	 * Reads all license properties.
	 * 
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @return all license properties
	 */

	@Path("")
    @GET
    @Produces(MediaType.APPLICATION_JSON) 	
    public Response getProperties(@Context Request request,
                                  @Context UriInfo uriInfo,
                                  @Context SecurityContext sec);

	
    /**
	 * Reads a specific license property; the key defaults to TSTVLicense.
	 * 
	 * @param key
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @return property value
	 */
	
    @GET
    @Path("{getProperty}")
    @Produces(MediaType.APPLICATION_JSON) 
    public Response getProperty(@DefaultValue("TSTVLicense") @QueryParam("key") String key,
                                @Context Request request,
                                @Context UriInfo uriInfo,
                                @Context SecurityContext sec);

}
