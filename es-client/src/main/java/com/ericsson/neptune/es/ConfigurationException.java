package com.ericsson.neptune.es;

/**
 * Thrown when ElasticSearch settings cannot be read.
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
