package com.ericsson.neptune.rest.services;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/users")
public interface IUsersResource {
    
    final String PERMISSION_USRS_VIEW = "Users_View";
    final String PERMISSION_USRS_MODIFY = "Users_Modify";
    
	/**
	 * Can accept optional userName in the query string. if provided returns only that particular user's details. If not provided then returns details for all users.
	 * 
	 * @param userName
	 * @param httpRequest
	 * @param uriInfo
	 * @param sec
	 * @return
	 */
    @Path("/getUsers")
    @GET
    @Produces("application/json")
    @RolesAllowed(PERMISSION_USRS_VIEW)
    public Response getUser(@DefaultValue("") @QueryParam("userName") String userName,
                            @Context HttpServletRequest httpRequest,
                            @Context UriInfo uriInfo,
                            @Context SecurityContext sec);
    
	@GET
	@Path("/self")
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public Response getSelf(@Context HttpServletRequest httpRequest,
                            @Context UriInfo uriInfo,
                            @Context SecurityContext sec);


	@GET
	@Path("/")
    @Produces("application/json")
    public Response handleIncompleteURL(@Context HttpServletRequest httpRequest,
                                        @Context UriInfo uriInfo,
                                        @Context SecurityContext sec);
	
	/**
	 * Returns the details of the user named in the URI path.
	 * 
	 * @param username
	 * @param httpRequest
	 * @param uriInfo
	 * @param sec
	 * @return
	 */
    @GET
    @Path("/{username}")
    @Produces("application/json")
    public Response getUserFromUri(@PathParam("username") String username,
                            @Context HttpServletRequest httpRequest,
                            @Context UriInfo uriInfo,
                            @Context SecurityContext sec);

}
