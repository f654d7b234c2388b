package com.mirovio.neptune.azurevideoindexer.model.error;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * AVI error body; the service capitalises its keys. The HTTP status is not in the body and is set
 * from the response.
 */
public class ErrorResponse {
    @JsonProperty("ErrorType")
    private String errorType;
    @JsonProperty("Message")
    private String message;
    private int statusCode;

    public String getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
