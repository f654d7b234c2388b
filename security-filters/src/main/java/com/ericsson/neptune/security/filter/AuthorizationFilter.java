/*
 * Attaches roles to the request's principal for components other than Neptune. The principal comes
 * from the request attribute or the existing session, and the user comes either from a static
 * cache or from the users web service through AuthProviderClient.getUser. The user's role sets are
 * copied onto the principal, which is then stored as the request attribute the JAAS filters read.
 * loadConfiguration must run first to create the client and read the web service URL. A request
 * for which no user is found fails with AuthenticationException, and a Neptune configuration is
 * answered with 417.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.User;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Responsible for enriching the incoming request with the user's roles. The
 * "services" user is cached locally to avoid repeated requests to the users
 * web service.
 */
public class AuthorizationFilter extends BaseSecurityFilter {

	private static final String USER_SERVICES = "services";

    protected static final String NEPTUNE_SSO_OAUTH2_PROVIDER_URLS_PROPERTIES = "neptune_sso_oauth2_provider_urls_properties";
	protected static final String NEPTUNE_SSO_WEBSERVICE_URL = "neptune_sso_webservice_url";
	private String webserviceUrl;
	private AuthProviderClient providerClient;
	/**
	 * Static, so all instances of this filter share it; it only ever receives the "services" user
	 * and has no expiry or removal, so that user's roles are fetched once for the life of the
	 * class.
	 */
	private static Map<String, User> cachedUsers = new ConcurrentHashMap<String, User>();

	@Override
	public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
	        throws IOException, ServletException {
		logger.debug("AuthorizationFilter interrupting the request");

		// Filter only components that are not Neptune.
		if (!isNeptune) {
			NeptunePrincipal principal = getPrincipal(request);

			User user = null;
			// A null principal always goes to the web service, where the lookup relies only on the
			// caller's own headers because no Bearer token can be added.
			if (principal != null && cachedUsers.containsKey(principal.getUserName())) {
				user = cachedUsers.get(principal.getUserName());
			} else {
				user = providerClient.getUser(webserviceUrl, request, principal); 
			}

			if (user == null) {
				logger.error("Unable to get the user from the users web service");
				throw new AuthenticationException("Invalid user credentials");

			}
			
			// Only the "services" user is cached; later requests whose principal carries that user
			// name skip the web service entirely.
			if(USER_SERVICES.equals(user.getUserName()) && !cachedUsers.containsKey(user.getUserName()))
			{
				cachedUsers.put(user.getUserName(), user);
			}
			
			// Without a principal the user name comes from the web service answer. An existing
			// principal, possibly the object held in the session, is changed in place by setRoles.
			if (principal == null) {
				principal = new NeptunePrincipal();
				principal.setUserName(user.getUserName());
			}
			principal.setRoles(user.getRoleSets());
			request.setAttribute("neptune_sso_oauth2_principal", principal);
			filterChain.doFilter(request, response);
            return;
		} else {
			logger.error("Wrong filter configuration.Should have configured the LocalAuthorizationFilter for Neptune.");
			response.sendError(417,
			        "This component is not Neptune. Need to configure webservice url in provider properties file");
		}
	}

	/**
	 * Checks the request attribute first, then an existing session; getSession(false) never
	 * creates a session.
	 */
	private NeptunePrincipal getPrincipal(HttpServletRequest request) {

		// check if the request has an authenticated principal
		NeptunePrincipal result = (NeptunePrincipal) request.getAttribute("neptune_sso_oauth2_principal");
		if (result == null) {
			// otherwise fall back to the principal stored in the session
			if (request.getSession(false) != null) {
				result = (NeptunePrincipal) request.getSession(false).getAttribute(

				"neptune_sso_oauth2_principal");
			}
		}
		return result;
	}

	@Override
	public void loadConfiguration(FilterConfig config) throws ServletException {
		providerClient = new AuthProviderClient();
		if (!isNeptune) {
			// In a Neptune configuration webserviceUrl stays null, and applyFilter never uses it
			// there because it answers 417 instead.
			webserviceUrl = providerUrls.getProperty(NEPTUNE_SSO_WEBSERVICE_URL);
		}
	}

}
