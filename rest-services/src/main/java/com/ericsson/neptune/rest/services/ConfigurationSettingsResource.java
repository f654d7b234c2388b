/*
 * Serves REST calls that read and update configuration setting groups, turning JSON request bodies
 * into maps for the injected configuration service and turning the service's JSON answers into
 * HTTP responses. Each public method first calls authorize, which reads the principal from a
 * request attribute and returns either a ready error builder or null; only a null result lets the
 * method go on. Update bodies are first tokenized by isValidJSON, then converted through
 * JSONToMapConverter in updateJSONSettingGroup or updateListJSONSettingGroup. Exceptions from
 * those two helpers are mapped to status 500 with an error JSON body.
 */
package com.ericsson.neptune.rest.services;

import com.ericsson.neptune.rest.exceptions.NeptuneRESTException;
import com.ericsson.neptune.rest.json.GroupJson;
import com.ericsson.neptune.rest.json.SettingGroupJson;
import com.ericsson.neptune.rest.json.SettingGroupsJson;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.service.JSONToMapConverter;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ConfigurationSettingsResource implements IConfigurationSettingsResource {

	/**
	 * Request attribute that authorize reads the principal from; it must already be set on the
	 * request before these methods run, otherwise every call is answered with 500.
	 */
	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";
	/**
	 * Looked up once when the resource is constructed; the application registers a single instance
	 * of this class, so every request goes through this same service reference.
	 */
	IConfigurationService configService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    private static final Logger logger = Logger.getLogger(ConfigurationSettingsResource.class);


	@Override
	public Response getAllSettingGroups(HttpServletRequest httpRequest, 
										Request request, 
                                        UriInfo uriInfo,                                       
                                        SecurityContext sec) {

        Response.ResponseBuilder builder = null;
		
		// Authorize the request
		builder = authorize(httpRequest, builder);
				
		// A non-null builder means authorization failed: it already carries 500 for a missing
		// principal or 403 for a missing role.
		if (builder != null) return builder.build();
 
        String allSettingGroups = null;
        
        allSettingGroups = configService.getAllSettingDefinitionsAsJSON();
  
        // An empty string is treated like null, so the client gets 404 with no body rather than
        // 200 with an empty entity.
        if (allSettingGroups != null && !allSettingGroups.isEmpty()) {
            builder = Response.ok();
        	builder.entity(allSettingGroups);
        	return builder.build();
        }
        else {
        	builder = Response.status(Response.Status.NOT_FOUND);
        	return builder.build();
        }
	}

	/**
	 * Returns an error response builder when the request lacks a principal or the role
	 * needed for its HTTP method, otherwise the given builder.
	 */
	private Response.ResponseBuilder authorize(HttpServletRequest httpRequest, Response.ResponseBuilder builder) {
		// Authorization relies only on this request attribute; the SecurityContext parameter
		// passed to the callers is not consulted.
		NeptunePrincipal nsp = (NeptunePrincipal)httpRequest.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
		// A missing principal, or a principal without a role list, yields 500 rather than 403.
		if (nsp == null || nsp.getRoles() == null) {
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR); 
		}
		else {
			// && binds tighter than ||, so each HTTP method is checked against its own role. A PUT
			// from a principal holding only SettingsManagement_View gets 403, while a GET from the
			// same principal gets null back and proceeds. Methods other than GET and PUT pass
			// without a role check.
			if (httpRequest.getMethod().equals("GET") && !nsp.getRoles().contains("SettingsManagement_View") ||
				httpRequest.getMethod().equals("PUT") && !nsp.getRoles().contains("SettingsManagement_Modify") ) {
				builder = Response.status(Response.Status.FORBIDDEN);
			}
		}
		// Returns the incoming builder unchanged when the checks pass; callers always pass null,
		// so null signals success.
		return builder;
	}

	@Override
	public Response getSettingGroup(String settingGroup, HttpServletRequest httpRequest, Request request, UriInfo uriInfo, SecurityContext sec) {

		Response.ResponseBuilder builder = null;
		
		// Authorize the request
		builder = authorize(httpRequest, builder);
				
		if (builder != null) return builder.build();
 
        String settingGroupAsJSON = null;
        
        // Trimming lets a name such as " network " match "network"; a null name skips the lookup
        // and falls through to the 404 branch.
        if (settingGroup != null) {
        	settingGroupAsJSON = configService.getPropertiesAsJSON(settingGroup.trim());
        }
  
        if (settingGroupAsJSON != null && !settingGroupAsJSON.isEmpty()) {
        	builder = Response.ok(settingGroupAsJSON);
        	return builder.build();
        }
        else {
        	logger.warn("SETTINGGROUP " + settingGroup + " doesn't exist");
        	builder = Response.status(Response.Status.NOT_FOUND);
        	// The 404 body is a JSON message looked up by key in RestValidationMessages, unlike
        	// getAllSettingGroups, which sends 404 with no body.
        	builder.entity(RestValidationMessages.getStringAsJSON("neptune.rest.settinggroup.not.exist"));
        	return builder.build();
        }
	}

	@Override
	public Response updateSettingGroup(boolean ignoreValidation, String settingGroupName, HttpServletRequest httpRequest, 
									Request request, 					
					                SecurityContext sec, 
					                String jsonObject) {

        Response.ResponseBuilder builder = null;
		
		// Authorize the request
		builder = authorize(httpRequest, builder);
				
		if (builder != null) return builder.build();
 
        String jsonResult = null;
        
        // Malformed JSON skips the update entirely and falls through to the 400 response at the
        // end of the method.
        if (this.isValidJSON(jsonObject)) {
        	
        	try {

        		jsonResult = this.updateJSONSettingGroup(settingGroupName, jsonObject, ignoreValidation);
		    
        	} catch(NeptuneRESTException e) {
		    	
		    	// Both failure kinds map to 500. Parse or I/O problems carry the
		    	// NeptuneRESTException error JSON, while rejected values carry the validation
		    	// error list from SettingValidationException.
		    	builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		    	builder.entity(e.getErrorAsJSON());
				return builder.build();
		    	
		    } catch(SettingValidationException e) {
		    	
		    	builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		    	builder.entity(e.getValidationErrorsAsJSON());
				return builder.build();
		    } 
            
            // A null or empty result means the service returned no properties for the path after
            // saving, and the client sees 404.
            if (jsonResult != null && !jsonResult.isEmpty()) {
	            builder = Response.ok(jsonResult);
	            return builder.build();
            } else {
            	builder = Response.status(Response.Status.NOT_FOUND);
            	return builder.build();
            }
        }
        
        builder = Response.status(Response.Status.BAD_REQUEST);
    	builder.entity(RestValidationMessages.getStringAsJSON("neptune.rest.json.not.well.formated"));
        return builder.build();
	}

	@Override
	public Response updateSettingGroups(boolean ignoreValidation, HttpServletRequest httpRequest,
                                        Request request,
                                        SecurityContext sec,
                                        String jsonObject) {

        Response.ResponseBuilder builder = null;
		
		// Authorize the request
		builder = authorize(httpRequest, builder);
				
		if (builder != null) return builder.build();
 
        String jsonResult = null;
        
        if (this.isValidJSON(jsonObject)) {
        	
        	try {
        		// ignoreValidation is passed through unchanged to importAllSettings.
        		jsonResult = this.updateListJSONSettingGroup(jsonObject, ignoreValidation);
		    
        	} catch(NeptuneRESTException e) {
		    	
		    	builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		    	builder.entity(e.getErrorAsJSON());
				return builder.build();
		    	
		    } catch(SettingValidationException e) {
		    	
		    	builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		    	builder.entity(e.getValidationErrorsAsJSON());
				return builder.build();
		    } 
            
            if (jsonResult != null && !jsonResult.isEmpty()) {
	            builder = Response.ok(jsonResult);
	            return builder.build();
            } else {
            	// Unlike the single-group update, an empty result here is answered with 304
            	// NOT_MODIFIED.
            	builder = Response.status(Response.Status.NOT_MODIFIED);
            	return builder.build();
            }
        }
        
        builder = Response.status(Response.Status.BAD_REQUEST);
    	builder.entity(RestValidationMessages.getStringAsJSON("neptune.rest.json.not.well.formated"));
        return builder.build();
	}

	/**
	 * Imports every setting group listed in the JSON and returns all setting definitions as JSON.
	 */
	private String updateListJSONSettingGroup(String listSettingGroupsJSON, boolean ignoreValidation) throws SettingValidationException, NeptuneRESTException {
       SettingGroupsJson settingGroups = null;

       if (listSettingGroupsJSON != null) {
           ObjectMapper mapper = new ObjectMapper();
           // Keyed by group path: if two entries share a path, HashMap.put keeps the later one, so
           // only the last group's settings are imported for that path.
           Map<String, Map<String, String>> settings = new HashMap<String, Map<String,String>>();
           try {
               logger.debug("On updateListJSONSettingGroup() reading value from Mapper...");
        	   settingGroups = mapper.readValue(listSettingGroupsJSON, SettingGroupsJson.class);
               
               logger.debug("On updateListJSONSettingGroup() getting list of SettingGroupJson...");
               // The list is read from the parsed object under the key settingGroups; each entry
               // contributes the path and the settings of its GroupJson.
               List<SettingGroupJson> settingGroupList = settingGroups.get("settingGroups");
            
               Iterator<SettingGroupJson> listIter = settingGroupList.iterator();
               while(listIter.hasNext()) {
            	   SettingGroupJson setting = listIter.next();
            	   
            	   GroupJson group = setting.getSettingGroup();
            	   String path = group.getPath();
					String settingsJSON = group.getSettings();
				    JsonNode node = null;
				    
	 			    logger.debug("On updateListJSONSettingGroup() reading Tree into JsonNode...");
				    // getSettings returns a string, so each group's settings are parsed here as a
				    // second, nested JSON document; if any of them is not valid JSON the whole
				    // request fails.
				    node = new ObjectMapper().readTree(settingsJSON);
				    
				    logger.debug("On updateListJSONSettingGroup() converting Json to Map...");
				    JSONToMapConverter jsonToMapConverter = new JSONToMapConverter(node);
				    
				    logger.debug("On updateListJSONSettingGroup() invoking savingSettings...");
		            settings.put(path, jsonToMapConverter.convert());
               }

            } catch (JsonParseException ex) {
            	// Every failure while reading, whether a parse error, a mapping error or a missing
            	// entry caught by the general clause below, is logged and rethrown as
            	// NeptuneRESTException, which the caller turns into 500 with the error JSON.
            	logger.error("ERROR ON REST SERVICES: JSON ==> " + ex.getMessage());
	            throw new NeptuneRESTException(ex.getMessage());
            
            } catch (JsonMappingException ex) {
            	logger.error("ERROR ON REST SERVICES: JSON ==> " + ex.getMessage());
	            throw new NeptuneRESTException(ex.getMessage());
            
            } catch (IOException ex) {
            	logger.error("ERROR ON REST SERVICES: JSON ==> " + ex.getMessage());
	            throw new NeptuneRESTException(ex.getMessage());
            	
            } catch (Exception ex) {
            	logger.error("ERROR ON REST SERVICES: JSON ==> " + ex.getMessage());
	            throw new NeptuneRESTException(ex.getMessage());
            }

           // The import runs only after every group has been converted, so one malformed group
           // aborts the request before any setting is handed to the service.
           try{
        	   configService.importAllSettings(settings, ignoreValidation);
           
           } catch(SettingValidationException e) {
				// Validation failures are logged and rethrown unchanged so the caller can return
				// the validation error list.
				logger.error("ERROR ON NEPTUNE REST SERVICES: " + e.getMessage());

				throw e;
           }
       }

       // Returns the full set of setting definitions, not just the imported groups; a null input
       // skips the import and still returns them.
       return configService.getAllSettingDefinitionsAsJSON();
   }
	
	/**
	 * Saves the settings of one group and returns the group's properties as JSON.
	 */
	private String updateJSONSettingGroup(String groupPath, String jsonObject, boolean ignoreValidation) throws SettingValidationException, NeptuneRESTException {
		String jsonString = null;
        JSONToMapConverter jsonToMapper = null;
        Map<String, String> values = null;

        if (jsonObject != null) {
            ObjectMapper m = new ObjectMapper();
            JsonNode rootNode;

            try {
                rootNode = m.readTree(jsonObject); // building the tree
                jsonToMapper = new JSONToMapConverter(rootNode);
                values = jsonToMapper.convert();

                // Settings are saved before being read back, so the returned JSON shows the stored
                // state of the group. A SettingValidationException from saveSettings propagates to
                // the caller unwrapped.
                configService.saveSettings(groupPath, values, ignoreValidation);

                jsonString = configService.getPropertiesAsJSON(groupPath);

            } catch (JsonProcessingException e) {
            	logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
	            throw new NeptuneRESTException(e.getMessage());
            
            } catch (IOException ex) {
            	logger.error("ERROR ON REST SERVICES: JSON ==> " + ex.getMessage());
	            throw new NeptuneRESTException(ex.getMessage());
            }
        }

        // Stays null when jsonObject is null, which updateSettingGroup answers with 404.
        return jsonString;
    }
	
    /**
     * Reports whether the whole string parses as JSON by streaming every token to the end; any
     * parse or I/O error prints its stack trace and yields false. Only syntax is checked, so a
     * well-formed body of the wrong shape passes here and fails later during conversion.
     */
    private boolean isValidJSON(String json) {
        boolean valid = false;
        try {
            JsonParser parser = new ObjectMapper().getJsonFactory().createJsonParser(json);
            // The loop needs no body: advancing through the tokens is what makes the parser read
            // and check the whole input.
            while (parser.nextToken() != null) {
            }
            valid = true;
        } catch (JsonParseException jpe) {
            jpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return valid;
    }
}
