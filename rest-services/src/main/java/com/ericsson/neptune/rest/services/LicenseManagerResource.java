/*
 * Serves license properties read from the injected license manager as JSON, either the whole set
 * or the value for one key. Each method starts from a 200 builder and replaces it with 400 when
 * the manager reports an invalid license or serialization fails. Because the builder is replaced,
 * error responses carry no body.
 */
package com.ericsson.neptune.rest.services;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Properties;

import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * This resource exposes the license properties.
 */

public class LicenseManagerResource implements ILicenseManagerResource{
    
    /**
     * Looked up once per resource instance; the application creates one instance, so all requests
     * share this manager.
     */
    private ILicenseManager licenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    private static final Logger logger = Logger.getLogger(LicenseManagerResource.class);

    /**
     * Returns all license properties as JSON.
     */    
    @Override
    public Response getProperties(Request request,
                                  UriInfo uriInfo,
                                  SecurityContext sec) {

        Response.ResponseBuilder builder = null;

        builder = Response.ok();
        
        try {    
            Properties prop = licenseManager.getProperties();
            ObjectMapper mapper = new ObjectMapper();
            // Properties is a Map, so Jackson writes it as a JSON object of key-value pairs.
            String  propAsJson = mapper.writeValueAsString(prop);
            builder.entity(propAsJson);       
        } catch (InvalidLicenseException e) {
            // Replacing the builder drops any entity; the general catch below gives the same
            // bodiless 400 for serialization failures.
            builder = Response.status(Response.Status.BAD_REQUEST);
            logger.error("Unable to read the properties.");
        } catch (Exception e) {
            builder = Response.status(Response.Status.BAD_REQUEST);
            logger.error("Unable to create JSON for the properties. ");
        }
                
        
        return builder.build();
        
    }

       
    /**
     * Returns the license property for the given key as JSON.
     */
    @Override
    public Response getProperty(String key,
                                Request request,
                                UriInfo uriInfo,
                                SecurityContext sec) {

    
        Response.ResponseBuilder builder = null;

        // The interface defaults a missing key to TSTVLicense, so this branch is reached by an
        // explicit empty key such as ?key= and answers 404.
        if (key == null || key.isEmpty()) {
                
            builder = Response.status(Response.Status.NOT_FOUND);
        } else {
            builder = Response.ok();
            try {
                ObjectMapper mapper = new ObjectMapper();
                String propAsJson = mapper.writeValueAsString(licenseManager.getProperty(key));
                builder.entity(propAsJson);                  
            } catch (InvalidLicenseException e) {
                builder = Response.status(Response.Status.BAD_REQUEST);
                logger.error("Unable to read the properties from the file for Key"+ key);
            } catch (Exception e) {
                // Unlike the InvalidLicenseException case, other failures return 400 without
                // logging.
                builder = Response.status(Response.Status.BAD_REQUEST);
            }
        }         
       
        return builder.build();
    }
    
}
