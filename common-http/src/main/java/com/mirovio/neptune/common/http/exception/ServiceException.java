/*
 * A checked exception that carries only a cause, such as SSLUtil's key store errors.
 */
package com.mirovio.neptune.common.http.exception;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
