package com.ericsson.neptune.security;

/**
 * Collection of Strings used as identifiers for attributes of our sessions.
 */
public final class SessionAttributes {

	private SessionAttributes()
	{
	}
	// Attribute names used for the JBoss WebAuthentication login
	public static final String WEB_AUTHENTICATION = "webAuthentication";
	public static final String USERNAME = "username";
}
