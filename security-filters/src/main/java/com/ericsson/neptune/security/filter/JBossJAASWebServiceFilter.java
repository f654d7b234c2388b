/*
 * Logs the request's principal into JBoss container security, with the principal's token as the
 * password. This happens for calls that carry a Basic Authorization header, or an
 * X-SSL-Client-FINGERPRINT header together with a principal attribute. All other requests, Bearer
 * calls included, continue without a login.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jboss.web.tomcat.security.login.WebAuthentication;

/**
 * If the request has a Basic authentication header, or an SSL client fingerprint together with a principal, logs the
 * principal in through the JBoss WebAuthentication.
 */
public class JBossJAASWebServiceFilter extends BaseSecurityFilter {

	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

	@Override
	public void loadConfiguration(FilterConfig config) throws ServletException {
		logger.info("init started...");
	}

	@Override
	public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
	        throws IOException, ServletException {
		String authHeader = request.getHeader("Authorization");
		if ((authHeader != null && authHeader.startsWith("Basic"))
		        || (request.getHeader("X-SSL-Client-FINGERPRINT") != null && request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) != null)) {
			NeptunePrincipal principal = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

			// The fingerprint branch already requires the attribute, so a null principal can only
			// come from a Basic header, which is refused when no earlier filter set a principal.
			if (principal == null) {
				logger.debug("Could not get Neptune Principal from Session. Basic Authentication is not allowed from a remote component.");
				throw new AuthenticationException("Invalid user credentials");
			} else {
				// The Basic header's own credentials are never read; the principal's token, or ""
				// when it has none, is the password.
				String password = principal.getToken() != null ? principal.getToken() : "";
                                
				logger.debug("Calling Neptune Login module");
				WebAuthentication webAuthentication = new WebAuthentication();
				// A failed login throws AuthenticationException; a successful one continues the
				// chain.
				if (!webAuthentication.login(principal.getUserName(), password)) {
					logger.error("WebAuthentication login failed!");
					throw new AuthenticationException("Invalid user credentials");
				}
			}
		}
		logger.debug("Continuing with rest of the filters in the filter chain");
		filterChain.doFilter(request, response);
	}
}
