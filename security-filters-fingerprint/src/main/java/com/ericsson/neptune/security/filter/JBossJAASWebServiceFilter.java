/*
 * Reads a principal from a request attribute and, for Basic-authorization requests, logs it into
 * the servlet container with request.login before passing the request on. Requests with both an
 * SSL fingerprint and a principal skip the login. A Basic request with no principal, or whose
 * login fails, ends in AuthenticationException and never reaches the chain.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.util.SSLUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter used to get the Neptune Principal from the request and, for Basic Authentication requests, log into the
 * JBoss servlet container using JAAS Login
 *
 */
public class JBossJAASWebServiceFilter extends BaseSecurityFilter {
	/**
	 * Attribute key for the principal; a missing attribute yields null, which drives every branch
	 * below.
	 */
	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

	@Override
	public void loadConfiguration(FilterConfig filterConfig) throws ServletException {
		logger.info("init started...");
	}

	@Override
	public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {
		NeptunePrincipal neptunePrincipal = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
		// Requests with an SSL client fingerprint and a known principal skip the container login
		if (SSLUtil.hasSSLFingerPrint(request) && neptunePrincipal != null) {
			filterChain.doFilter(request, response);
			return;
		}

		String authorizationHeader = request.getHeader("Authorization");
		if (authorizationHeader != null) {
			if (authorizationHeader.startsWith("Basic")) {
				// With no principal there are no credentials to log in with, so the Basic request
				// is refused.
				if (neptunePrincipal == null) {
					logger.debug("Could not get Neptune Principal from Session. Basic Authentication is not allowed from a remote component.");
					throw new AuthenticationException("Invalid user credentials");
				}
				// A null token becomes an empty password instead of being passed to login as null.
				String password = neptunePrincipal.getToken() != null ? neptunePrincipal.getToken() : "";
				logger.debug("Calling Neptune Login module");

				try {
					// Login runs only when the container has no user yet, since request.login
					// throws ServletException if an identity is already established.
					if (request.getUserPrincipal() == null) {
						request.login(neptunePrincipal.getUserName(), password);
					}
				} catch (ServletException servletException) {
					// The URI names the service in the log, falling back to the full URL and then
					// a fixed label.
					String serviceName = request.getRequestURI();
					if (serviceName == null) {
						serviceName = (request.getRequestURL() != null ? request.getRequestURL().toString() : "UNKNOWN_SERVICE");
					}
					logger.error("Login failed. Username=" + neptunePrincipal.getUserName() + " Service="
							+ serviceName, servletException);
					throw new AuthenticationException("Invalid user credentials");
				}
			}
		}

		// Requests with no Authorization header or a non-Basic one arrive here without any login.
		logger.debug("Continuing with rest of the filters in the filter chain");
		filterChain.doFilter(request, response);
	}
}
