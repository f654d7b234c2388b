/*
 * Calls a fixed neptune REST route through HttpRequest and, for GET routes, maps the JSON reply
 * onto the caller's class with Jackson. Each call builds a fresh request: credentials come from
 * the principal's OAuth2 token when one is found, else from the Basic credentials of
 * NeptuneCredentials, and the URL joins the locator's base URL for the route's certificate flag,
 * the route path and any keys. Replies with status 400 or above end in an IOException.
 */
package com.ericsson.neptune.configuration.settings.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A light Java client for neptune.
 */
 
public class NeptuneClient<T> {
	
	private static final Logger logger = Logger.getLogger(NeptuneClient.class);
	
	/**
	 * Appended after the route path with no separator; null or empty adds nothing.
	 */
	private String[] keys;
	/**
	 * Null for clients built without a principal; those always fall back to Basic credentials.
	 */
	private Principal principal;
	private Route route;

	public NeptuneClient(Route route) {
		this(route, (String[])null);
	}
	
	public NeptuneClient(Route route, String...keys) {
		this.route = route;
		this.keys = keys;
	}
	
	public NeptuneClient(Principal principal, Route route) {
		this(principal, route, null);
	}

	public NeptuneClient(Principal principal, Route route, String[] keys) {
		this.principal = Preconditions.checkNotNull(principal);
		this.route = route;
		this.keys = keys;
	}
	
	public T invoke(Class<T> clazz, String payload) throws IOException {
		T ret = null;
		HttpRequest request = request();
		// Only GET reads and parses a reply; other methods send the payload and return null.
		if ("GET".equals(this.route.method)) {
			String response = request.read();
			logger.debug("Received from neptune:\n" + response);
			ObjectMapper mapper = new ObjectMapper();
			ret = mapper.readValue(response, clazz);
		} else {
			request.write(payload);
		}
		// The status is checked only after the body has been read or written.
		if (request.getStatus() >= 400) {
			throw new IOException("Request failed with response code " + request.getStatus());
		}
        return ret;
	}

	public String getResponseAsString() throws IOException {
        String response = null;
	    HttpRequest request = request();
		// The body is returned as raw text without Jackson mapping, whatever the route's method.
		response = request.read();
		int status = request.getStatus();
		if (status >= 400) {
			throw new IOException("Request failed with response code " + status);
		}
        return response;
	}
	/**
	 * Builds the request for the route with the resolved credentials.
	 * 
	 * @return request
	 * @throws IOException 
	 */
	protected HttpRequest request() throws IOException {
		Credentials credentials = getCredentials();
		// The certificate flag selects the base URL as well as being carried in the credentials.
		return new HttpRequest(url(credentials.isUseSSLCert()))
				.accept("application/json")
				.credentials(credentials)
				.method(this.route.method);
	}
	
	/**
	 * @return credentials based on principal 
	 */
	private Credentials getCredentials() {
		Credentials credentials = new Credentials();
        String token = null;
		
		// Taken from the route, independently of whether a token or Basic credentials follow.
		credentials.setUseSSLCert(this.route.isUseSSLCert());
		if (this.principal != null) {
			// First try and get OAuth2 token for the principal
			token = NeptuneCredentials.getOAuth2Token(this.principal);				
		}			
		// A missing token, or no principal, falls back to Basic credentials, which are null when
		// the neptune_username system property is unset.
		if(token != null) {
			credentials.setOAuth2Token(token);
		} else {
			credentials.setBasicAuthCreds(NeptuneCredentials.getBasicAuthCreds());
		}
		
		return credentials;
	}
	
	private URL url(boolean isUseSSLCert) throws MalformedURLException{
		// Example: LICENSE_PROPERTY with key "expiry" gives the base URL followed by
		// "/cms/services/licensing/getProperty?key=expiry".
		String string = NeptuneServiceLocator.baseURL(isUseSSLCert) + this.route.path;
		if (this.keys != null && this.keys.length > 0)
			string = string + StringUtils.join(keys, "");
		return new URL(string);
	}
	
	/**
	 * Routes to Neptune.
	 */
	public static final class Route {
		String path;
		String method;
		/**
		 * Defaults to false, so a Route built from a path alone or with a method alone uses no
		 * client certificate.
		 */
		boolean useSSLCert = false;
		
		public static final Route SETTINGS = new Route("/cms/services/v1/settings/", true);
		public static final Route SETTINGS_SAVE = new Route("/cms/services/v1/settings/", "PUT", true);
		public static final Route USER_DETAILS = new Route("/cms/services/users/getUsers", true);
		public static final Route USER_SELF = new Route("/cms/services/users/self");
		public static final Route LICENSE_DETAILS = new Route("/cms/services/licensing/", true);
		public static final Route LICENSE_PROPERTY = new Route("/cms/services/licensing/getProperty?key=", true);
		public static final Route PARTNERS = new Route("/services/partners");
		public static final Route TITLE_USERS = new Route("/services/titles/", false);
		public static final Route TITLE_SERVICE = new Route("/services/titles/", "PUT", true);	
				
		Route(String path) {
			this(path, "GET");
		}
		
		Route(String path, boolean useSSLCert) {
			// Delegates to get the GET method, then sets the flag, which the delegated constructor
			// leaves false.
			this(path, "GET");
			this.useSSLCert = useSSLCert;
		}
		
		Route(String path, String method) {
			this.path = path;
			this.method = method;
		}
		
		Route(String path, String method, boolean useSSLCert) {
			this.path = path;
			this.method = method;
			this.useSSLCert = useSSLCert;
		}
		
		boolean isUseSSLCert(){
			return this.useSSLCert;
		}
	}
}
