/*
 * A mutable holder with no checks or derived values; each field stays null or zero until its
 * setter is called.
 */
package com.mirovio.neptune.common.http;

import java.util.Map;

/**
 * Status, headers and body of an HTTP response, as CommonHttpClient returns it.
 */
public class ResponseEntity {

    private int statusCode;
    /**
     * Holds one value per header name, so a header that repeats can be kept only once.
     */
    private Map<String, String> responseHeaders;
    private String body;
    /**
     * Kept beside the text body; setting one does not fill in the other.
     */
    private byte[] bytes;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
