package com.ericsson.neptune.security.util;

import java.util.Optional;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON conversions shared by the web services.
 */
public class JsonUtil
{
    private static final Logger logger = Logger.getLogger(JsonUtil.class);
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * @return the object as JSON text, empty when it cannot be written
     */
    public static Optional<String> convertToJson(Object object)
    {
        try
        {
            return Optional.of(mapper.writeValueAsString(object));
        }
        catch (JsonProcessingException e)
        {
            logger.error("Cannot convert to JSON: " + object, e);
            return Optional.empty();
        }
    }
}
