/*
 * Unchecked exception for indexer client failures that can carry HTTP details: a status code, an
 * error type and the service's own message. Every constructor that takes these details stores them
 * through setHttpInfo. The two message-only constructors leave all three details null.
 */
package com.mirovio.neptune.azurevideoindexer.exception;

public class AzureVideoIndexerException extends RuntimeException{

    /**
     * A boxed Integer, so it stays null when a message-only constructor was used.
     */
    private Integer statusCode;
    private String errorType;
    private String serviceMessage;

    public AzureVideoIndexerException(String message) {
        super(message);
    }

    public AzureVideoIndexerException(String message, Throwable e) {
        super(message, e);
    }

    public AzureVideoIndexerException(String message, Integer statusCode, String errorType, String serviceMessage) {
        super(message);
        setHttpInfo(statusCode, errorType, serviceMessage);
    }

    /**
     * This constructor and the next differ only in the order of message and cause, and both set
     * the same state.
     */
    public AzureVideoIndexerException(Throwable throwable, String message, Integer statusCode, String errorType, String serviceMessage) {
        super(message, throwable);
        setHttpInfo(statusCode, errorType, serviceMessage);
    }

    public AzureVideoIndexerException(String message, Throwable throwable, Integer statusCode, String errorType, String serviceMessage) {
        super(message, throwable);
        setHttpInfo(statusCode, errorType, serviceMessage);
    }

    /**
     * This setter is public, so callers can attach HTTP details after construction. It overwrites
     * all three fields, including with null.
     */
    public void setHttpInfo(Integer statusCode, String errorType, String serviceMessage) {
        this.statusCode = statusCode;
        this.errorType = errorType;
        this.serviceMessage = serviceMessage;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getServiceMessage() {
        return serviceMessage;
    }

}
