/*
 * Gives web service calls of non-Neptune components a JBoss container login for the principal an
 * earlier filter placed in the request attribute. Requests with an SSL client fingerprint and a
 * principal pass without a login. Requests with a Basic or Bearer Authorization header need that
 * principal and are logged in under its user name, using the Basic password or an empty one for
 * Bearer. Requests with neither pass on unchanged.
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

import org.apache.commons.codec.binary.Base64;
import org.jboss.web.tomcat.security.login.WebAuthentication;

/**
 * Checks if the principal in the request is authenticated with JAAS. If not, it authenticates it through the JBoss WebAuthentication.
 */
public class JBossJAASWebServiceAuthenticationFilter extends BaseSecurityFilter {

	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";
	protected static final String NEPTUNE_SSO_OAUTH2_PROVIDER_URLS_PROPERTIES = "neptune_sso_oauth2_provider_urls_properties";
	protected static final String NEPTUNE_SSO_WEBSERVICE_URL = "neptune_sso_webservice_url";

	@Override
	public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
	        throws IOException, ServletException {
		logger.debug("JBossJAASWebServiceAuthenticationFilter interrupting the request");

		// A Neptune configuration is refused with status 417 and the chain is not continued.
		if (isNeptune) {
			logger.error("Wrong filter configuration.");
			response.sendError(417,
			        "This component is not Neptune. Wrong filter configuration.");
			return;
		}

		NeptunePrincipal principal = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

		// SSLUtil decides what counts as a fingerprint; with one present and a principal set, no
		// container login is attempted.
		if (SSLUtil.hasSSLFingerPrint(request) && null != principal) {
			filterChain.doFilter(request, response);
			return;
		}

		String authHeader = request.getHeader("Authorization");
		if (authHeader != null && (authHeader.startsWith("Basic") || authHeader.startsWith("Bearer"))) {

			if (principal == null) {
				logger.debug("Could not get Neptune Principal from Request");
				throw new AuthenticationException("Principal not found in request");
			}

			WebAuthentication webAuthentication = getWebAuthentication();

			String password = "";

			if (authHeader.startsWith("Basic")) {
				// substring(6) drops "Basic " (five letters and a space), and the value is decoded
				// in the platform charset. The password is everything after the first colon, so
				// "user:a:b" gives "a:b", and a value with no colon gives index -1 and so the
				// whole value. The user name in the header is ignored in favour of the
				// principal's.
				String base64Val = authHeader.substring(6);
				String decodedVal = new String(Base64.decodeBase64(base64Val.getBytes()));
				int colonIndex = decodedVal.indexOf(":");
				password = decodedVal.substring(colonIndex + 1);
			}

			// A failed login throws AuthenticationException; a successful one lets the chain
			// continue.
			if (!webAuthentication.login(principal.getUserName(), password)) {
				logger.error("WebAuthentication login failed!");
				throw new AuthenticationException("Invalid user credentials");
			}

		}
		filterChain.doFilter(request, response);

	}

	/**
	 * Protected so a subclass can supply a different WebAuthentication for the login.
	 */
	protected WebAuthentication getWebAuthentication() {
		return new WebAuthentication();
	}

	@Override
	public void loadConfiguration(FilterConfig config) throws ServletException {
	}

}
