/*
 * Holds the nested error object of a management-API error response under the field name error.
 */
package com.mirovio.neptune.azurevideoindexer.model.error;

public class ARMErrorResponse {
    private ARMErrorResponseError error;

    public ARMErrorResponseError getError() {
        return error;
    }

    public void setError(ARMErrorResponseError error) {
        this.error = error;
    }
}
