package com.mirovio.neptune.cloudstorage.client.exception;

/**
 * Raised by the cloud storage clients. Subclasses for a storage service give its status code and
 * message, which are null here.
 */
public class CloudStorageClientException extends RuntimeException {

    public CloudStorageClientException(String message) {
        super(message);
    }

    public CloudStorageClientException(Throwable cause) {
        super(cause);
    }

    public CloudStorageClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public Integer getStatusCode() {
        return null;
    }

    public String getServiceMessage() {
        return null;
    }
}
