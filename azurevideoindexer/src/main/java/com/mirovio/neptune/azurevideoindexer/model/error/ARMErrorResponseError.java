package com.mirovio.neptune.azurevideoindexer.model.error;

/**
 * The error object of an ARM error body; only its message is read.
 */
public class ARMErrorResponseError {
    private String message;

    public String getMessage() {
        return message;
    }
}
