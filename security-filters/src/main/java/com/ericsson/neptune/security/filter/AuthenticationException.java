package com.ericsson.neptune.security.filter;

/**
 * The request could not be authenticated; BaseSecurityFilter answers it with 401.
 */
public class AuthenticationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
