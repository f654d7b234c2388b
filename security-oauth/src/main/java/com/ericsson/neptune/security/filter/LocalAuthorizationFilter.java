package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.security.NeptunePrincipal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * On Neptune itself, gives the authenticated principal the roles the user holds in Neptune's user store
 * (AuthorizationModule.getRoles) and puts it in the request, where the REST resources read it. Components use the
 * AuthorizationFilter, which asks Neptune's users web service.
 */
public class LocalAuthorizationFilter extends BaseSecurityFilter {

	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

	@Override
	public void loadConfiguration(FilterConfig config) throws ServletException {
		logger.info("init started...");
	}

	@Override
	public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
	        throws IOException, ServletException {
		NeptunePrincipal principal = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
		if (principal == null && request.getSession(false) != null) {
			// the principal of a browser session
			principal = (NeptunePrincipal) request.getSession(false).getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
		}
		if (principal == null) {
			throw new AuthenticationException("Invalid user credentials");
		}
		try {
			principal.setRoles(AuthorizationModule.getRoles(principal.getUserName()));
		} catch (Exception e) {
			throw new ServletException("Could not read the roles of " + principal.getUserName(), e);
		}
		request.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, principal);
		filterChain.doFilter(request, response);
	}
}
