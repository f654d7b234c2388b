/*
 * Declares the REST contract for reading and writing named groups of configuration settings under
 * /v1/settings, with OpenAPI annotations that describe three of its operations for generated
 * documentation. Two GET methods return either one group, chosen by a path segment, or all groups.
 * Two PUT methods write either one group or, through an undocumented operation, the base path,
 * each taking the JSON body as a raw string. Every method is guarded by @RolesAllowed with one of
 * two role constants, view for reads and modify for writes. Each method returns a bare Response,
 * so status codes and bodies are chosen by the implementing class, while the container injects
 * request context through @Context.
 */
package com.ericsson.neptune.rest.services;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/v1/settings")
public interface IConfigurationSettingsResource {

    public static final String PERMISSION_SETTINGSMGM_VIEW = "SettingsManagement_View";
    /**
     * This role guards both PUT methods. The view role is not also listed there, so holding only
     * the view role never allows a write, and holding only this role does not grant the GET
     * methods.
     */
    public static final String PERMISSION_SETTINGSMGM_MODIFY = "SettingsManagement_Modify";
    /**
     * Groups the operations under one heading in the generated API documentation. Only three
     * methods carry this tag, because the fourth hides its operation entirely.
     */
    public static final String SWAGGER_TAG_NAME = "Setting";

    /**
     * The group name is taken from the last path segment, for example the group named in the
     * sample below. Besides the servlet request and the SecurityContext, this method receives a
     * JAX-RS Request, which supports evaluation of conditional headers, and a UriInfo, which
     * exposes the request URI. Which of these are used is up to the implementation. The sample 200
     * body is a flat JSON object whose values are all strings, even the numeric ones such as
     * "8192". The 401, 403, 404 and 500 entries only document possible outcomes; the actual status
     * is whatever the implementation puts in the returned Response.
     */
    @Path("{settingGroup}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    @RolesAllowed({ PERMISSION_SETTINGSMGM_VIEW })
    @Operation(summary = "Displays a specific CMS Settings group", 
        tags = { SWAGGER_TAG_NAME }, 
        responses = { 
                @ApiResponse(responseCode = "200", 
                    description = "OK", 
                    content = @Content(mediaType = MediaType.APPLICATION_JSON, 
                    examples = @ExampleObject(name = "Sample Request (settingGroup = com.ericsson.cms.neptune.uialerts.timeinterval)", 
                    summary = "Sample Request (settingGroup = com.ericsson.cms.neptune.uialerts.timeinterval)", value = "{\n" + 
                             "    \"time_interval\": \"2\",\n" + 
                             "    \"wait_time\": \"20000\",\n" + 
                             "    \"poll_interval\": \"60000\",\n" + 
                             "    \"read_timeout\": \"1800000\",\n" + 
                             "    \"alerts_cache_size\": \"8192\"\n" + 
                             "}"))), 
                 @ApiResponse(responseCode = "401", description = "Unauthorized") , 
                 @ApiResponse(responseCode = "403", 
                              description = "Forbidden"), 
                 @ApiResponse(responseCode = "404", 
                              description = "Not Found"), 
                 @ApiResponse(responseCode = "500", 
                              description = "Internal Server Error") 
                 })
    public Response getSettingGroup(
        @Parameter(
                description = "Group of the settings, which is the first level heading of the settings."
                        + " Two ways to get the settingGroup:<ul><li>"
                        + "On CMS UI, hover over the first level heading of a setting group to "
                        + "get the value of the settingGroup.</li>" + "<li>"
                        + "Calling get all settings api to get the settingGroup." + "</li></ul>")
        @PathParam("settingGroup") String settingGroup,
        @Context HttpServletRequest httpRequest,
        @Context Request request,
        @Context UriInfo uriInfo,
        @Context SecurityContext securityContext);

    @GET
    @Path("")
    @Produces({ MediaType.APPLICATION_JSON })
    @RolesAllowed({ PERMISSION_SETTINGSMGM_VIEW })
    @Operation(summary = "Displays all CMS Settings", 
        tags = { SWAGGER_TAG_NAME }, 
        responses = { 
                @ApiResponse(responseCode = "200", 
                    description = "OK", 
                    content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/settingGroupList"), examples = @ExampleObject(name = "Sample Request", summary = "Sample Request", 
                        value = "{\n" + 
                                "    \"settingGroups\":[\n" + 
                                "        {\n" + 
                                "            \"settingGroup\":{\n" + 
                                "                \"path\":\"com.ericsson.cms.ffmpeg.messages.01ff01\",\n" + 
                                "                \"settings\":\"{\\\"timeout\\\":\\\"3600\\\"}\"\n" + 
                                "            }\n" + 
                                "        },\n" + 
                                "        {\n" + 
                                "            \"settingGroup\":{\n" + 
                                "                \"path\":\"com.ericsson.cms.ffmpeg.messages.01ff05\",\n" + 
                                "                \"settings\":\"{\\\"ffmpeg\\\":\\\"ffmpeg\\\",\\\"timeout\\\":\\\"3600\\\",\\\"extension\\\":\\\"mp4\\\",\\\"target\\\":\\\"iphone\\\",\\\"acodec\\\":\\\"libfdk_aac\\\",\\\"b_a\\\":\\\"64k\\\",\\\"vcodec\\\":\\\"libx264\\\",\\\"ipod640\\\":\\\"ipod640\\\",\\\"b_v\\\":\\\"1000000\\\",\\\"s\\\":\\\"720x480\\\",\\\"s169\\\":\\\"852x480\\\",\\\"threads\\\":\\\"0\\\",\\\"f\\\":\\\"mp4\\\"}\"\n" + 
                                "            }\n" + 
                                "        }\n" + 
                                "    ]\n" + 
                                "}"))), 
                 @ApiResponse(responseCode = "401", description = "Unauthorized") , 
                 @ApiResponse(responseCode = "403", 
                              description = "Forbidden"), 
                 @ApiResponse(responseCode = "404", 
                              description = "Not Found"), 
                 @ApiResponse(responseCode = "500", 
                              description = "Internal Server Error") 
                 })
    public Response getAllSettingGroups(
            @Context HttpServletRequest httpRequest,
            @Context Request request,
            @Context UriInfo uriInfo,
            @Context SecurityContext securityContext);

    @PUT
    @Path("{settingGroup}")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    @RolesAllowed({ PERMISSION_SETTINGSMGM_MODIFY })
    @Operation(summary = "Modify a specific CMS Setting", 
            tags = { SWAGGER_TAG_NAME }, 
            requestBody = @RequestBody(
            description = "Setting name <br>\n"
                    + "<h4>Retrieving the Settings Name</h4>\n"
                    + "The Setting Names may be needed for the request body in Settings API. <br>\n"
                    + "User can retrieve the Settings Names from CMS GUI or API. <br>\n"
                    + "<h5>1. Retrieving the Settings Name from GUI</h5>\n"
                    + "Admin user to view the admin settings that are configured on the Admin > Settings "
                    + "CMS GUI page.Hover over any of the Settings Options or their configuration settings to "
                    + "retrieve the Setting name (for example, ACS_CONTENTSTORE for the setting Content Store)."
                    + " The full URI for this object is v1/settings/com.ericsson.cms.adiserver.adi.ACS_CONTENTSTORE. <br>\n"
                    + "<h5>2. Retrieving the Settings Name through API</h5>\n"
                    + "A system Integrator can export (retrieve) all or specific settings from CMS in JSON "
                    + "format and then import (insert) all or specific settings on the same or different CMS "
                    + "instance using the Settings API. The query parameter ignoreValidation "
                    + "(default is false) can be used to skip validation.<br>\n"
                    + "Sample command to retrieve all Settings:<br>\n"
                    + "```\n"
                    + "curl -k -X GET -H \"Accept: application/json\" -H \"Content-Type: application/json\" " 
                    +  "-u {userName}:{password} https://{vip}:{port}/cms/services/settings/\n```\n"
                    + "Sample command to set \"Content Store\" for ADIServer:<br>\n"
                    + "```<br>\n"
                    + "curl -k -X PUT -H \"Accept: application/json\" -H \"Content-Type: application/json\" "
                    +   "-d '{\"ACS_CONTENTSTORE\" : \"/content/data\"}' -u {userName}:{password} "
                    +   "https://{vip}:{port}/cms/ services/settings/com.ericsson.cms.adiserver.adi\n"
                    + "```\n",           
                        content = @Content(
                                mediaType = MediaType.APPLICATION_JSON,
                                schema = @Schema(ref = "#/components/schemas/requestSetting"),
                                examples = {
                                        @ExampleObject(name = "Sample Request with Simple Properties",
                                            summary = "Sample Request with Simple Properties",
                                            value = "{\n"
                                                + "    \"PROP_1\": \"1\",\n"
                                                + "    \"PROP_2\": \"3\",\n"
                                                + "    \"PROP_4\": \"B\"\n"
                                                + "}"),
                                        @ExampleObject(name = "Sample Request with Complex Properties",
                                            summary = "Sample Request with Complex Properties",
                                            value =  "{\n"
                                                + "    \"progress\": {\n"
                                                + "        \"schedule\": [\n"
                                                + "            {\n"
                                                + "                \"type\": \"planner\",\n"
                                                + "                \"status\": {\n"
                                                + "                    \"name\": \"sa\",\n"
                                                + "                    \"offset\": \"1\"\n"
                                                + "                }\n"
                                                + "            }\n"
                                                + "        ],\n"
                                                + "        \"variable\": [\n"
                                                + "            {\n"
                                                + "                \"name\": \"a\",\n"
                                                + "                \"type\": \"a\"\n"
                                                + "            },\n"
                                                + "            {\n"
                                                + "                \"name\": \"d\",\n"
                                                + "                \"type\": \"d\"\n"
                                                + "            }\n"
                                                + "        ],\n"
                                                + "        \"eventProcessDelay\": \"1\",\n"
                                                + "        \"past\": \"2\",\n"
                                                + "        \"future\": \"3\"\n"
                                                + "    }\n"
                                                + "}")
                                        })),         
                    
            responses = { @ApiResponse(responseCode = "200", 
                                description = "OK", 
                                content = @Content(mediaType = MediaType.APPLICATION_JSON, 
                                examples = {@ExampleObject(name = "Sample Response with Simple Properties",
                                    value = "{\n"
                                                + "    \"PROP_1\": \"1\",\n"
                                                + "    \"PROP_2\": \"3\",\n"
                                                + "    \"PROP_3\": \"A\",\n"
                                                + "    \"PROP_4\": \"B\"\n"
                                                + "}"),
                                        @ExampleObject(name = "Sample Response with Complex Properties",
                                        value = "{\n"
                                        + "    \"progress\": {\n"
                                        + "        \"schedule\": [\n"
                                        + "            {\n"
                                        + "                \"type\": \"planner\",\n"
                                        + "                \"status\": {\n"
                                        + "                    \"name\": \"sa\",\n"
                                        + "                    \"offset\": \"1\"\n"
                                        + "                }\n"
                                        + "            }\n"
                                        + "        ],\n"
                                        + "        \"variable\": [\n"
                                        + "            {\n"
                                        + "                \"name\": \"a\",\n"
                                        + "                \"type\": \"a\"\n"
                                        + "            },\n"
                                        + "            {\n"
                                        + "                \"name\": \"d\",\n"
                                        + "                \"type\": \"d\"\n"
                                        + "            }\n"
                                        + "        ],\n"
                                        + "        \"eventProcessDelay\": \"1\",\n"
                                        + "        \"past\": \"2\",\n"
                                        + "        \"future\": \"3\"\n"
                                        + "    }\n"
                                        + "}")})),
                             @ApiResponse(responseCode = "400", 
                                          description = "Bad Request"),
                             @ApiResponse(responseCode = "401", description = "Unauthorized"),
                             @ApiResponse(responseCode = "404", 
                                          description = "Not Found"), 
                             @ApiResponse(responseCode = "412", 
                                          description = "Precondition Failed"),
                             @ApiResponse(responseCode = "500", 
                                          description = "Internal Server Error") 
                    })
    public Response updateSettingGroup(
        @Parameter(
                description = "The query parameter ignoreValidation can be used to skip validation")
        @DefaultValue("false")
        @QueryParam("ignoreValidation") boolean ignoreValidation,  
        @Parameter(
                description = "Group of the settings, which is the first level heading of "
                        + "the settings. Two ways to get the settingGroup:"
                        + "<ul><li>On CMS UI, hover over the first level heading of a setting "
                        + "group to get the value of the settingGroup.</li><li>Calling get all "
                        + "settings api to get the settingGroup.</li></ul>")
        @PathParam("settingGroup") String settingGroup,
        @Context HttpServletRequest httpRequest,
        @Context Request request,
        @Context SecurityContext securityContext,
        String requestBody);

    /**
     * This method shares the base path with getAllSettingGroups and is reached by a PUT without a
     * group segment. The fully qualified Operation annotation with hidden = true removes it from
     * the generated documentation, so no body schema or sample is published for it. Even so, it
     * still requires the modify role, accepts only JSON, and applies the same false default to
     * ignoreValidation. As with the single-group update, the body arrives as an unparsed String,
     * and how it is interpreted is defined by the implementing class.
     */
    @PUT
    @Path("")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    @RolesAllowed({ PERMISSION_SETTINGSMGM_MODIFY })
    @io.swagger.v3.oas.annotations.Operation(hidden = true)
    public Response updateSettingGroups(
            @Parameter(
                    description = "The query parameter ignoreValidation can be used to skip validation")
            @DefaultValue("false")
            @QueryParam("ignoreValidation") boolean ignoreValidation,  
            @Context HttpServletRequest httpRequest,
            @Context Request request,
            @Context SecurityContext securityContext,
            String requestBody);
}
