package com.mirovio.neptune.common.http.exception;

/**
 * A request that failed or was answered with an error status.
 */
public class RequestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
