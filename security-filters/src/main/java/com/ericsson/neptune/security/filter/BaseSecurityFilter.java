package com.ericsson.neptune.security.filter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Parent of the security filters. At init it loads the sign-in provider's URLs from the properties file named by the
 * init-param neptune_sso_oauth2_provider_urls_properties and tells whether the web app is Neptune itself (a component
 * names Neptune's users web service, neptune_sso_webservice_url; Neptune does not). Each request goes to applyFilter;
 * an AuthenticationException is answered with 401.
 */
public abstract class BaseSecurityFilter implements Filter {

	protected static final String NEPTUNE_SSO_OAUTH2_PROVIDER_URLS_PROPERTIES = "neptune_sso_oauth2_provider_urls_properties";
	private static final String NEPTUNE_SSO_WEBSERVICE_URL = "neptune_sso_webservice_url";
	private static final String LOGOUT_SOURCE = "logoutsrc";

	protected Logger logger = Logger.getLogger(getClass());
	protected Properties providerUrls = new Properties();
	protected boolean isNeptune;

	@Override
	public void init(FilterConfig config) throws ServletException {
		String file = config.getInitParameter(NEPTUNE_SSO_OAUTH2_PROVIDER_URLS_PROPERTIES);
		if (file != null) {
			try (InputStream in = new FileInputStream(file)) {
				providerUrls.load(in);
			} catch (IOException e) {
				logger.warn("Can not load the provider urls from " + file, e);
			}
		}
		isNeptune = providerUrls.getProperty(NEPTUNE_SSO_WEBSERVICE_URL) == null;
		loadConfiguration(config);
	}

	public abstract void loadConfiguration(FilterConfig config) throws ServletException;

	public abstract void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
	        throws IOException, ServletException;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
	        throws IOException, ServletException {
		try {
			applyFilter((HttpServletRequest) request, (HttpServletResponse) response, filterChain);
		} catch (AuthenticationException e) {
			logger.warn("Authentication failed: " + e.getMessage());
			((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
		}
	}

	/**
	 * @return true for the logout of the user interface (parameter logoutsrc, e.g. logoutsrc=logoutbutton)
	 */
	protected boolean isLogoutRequested(HttpServletRequest request) {
		return request.getParameter(LOGOUT_SOURCE) != null;
	}

	protected boolean isLogoutRequested(HttpServletRequest request, HttpServletResponse response) {
		return isLogoutRequested(request);
	}

	@Override
	public void destroy() {
	}
}
