/*
 * Authenticates each HTTP request from its Authorization header before handing it down the filter
 * chain. doFilter stores the response in a thread-local and builds a fresh principal, then sends
 * Basic credentials to doBasic, which checks them with the authorization module and logs in
 * through a per-thread security client, or sends Bearer tokens to doBearer, which asks the
 * validation URL set up in init and reads the user name and expiry from its reply. A user name
 * that is still empty afterwards means an error response was already sent, so the chain is not
 * called.
 */
package com.ericsson.neptune.rest.filter;

import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.rest.authorization.NeptuneSSOPrincipal;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;
import org.jboss.security.client.SecurityClient;
import org.jboss.security.client.SecurityClientFactory;

public class NeptuneWSFilter implements Filter {
	/**
	 * Request attribute name under which doFilter stores the principal for later filters and
	 * resources.
	 */
	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";
	/**
	 * Init parameter giving the path of the properties file that init reads.
	 */
	protected static final String NEPTUNE_SSO_OAUTH2_PROVIDER_URLS_PROPERTIES = "neptune_sso_oauth2_provider_urls_properties";
	/**
	 * Key inside that properties file whose value is the token validation URL.
	 */
	protected static final String NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL = "neptune_sso_oauth2_provider_validate_url";
	private Logger logger = Logger.getLogger(NeptuneWSFilter.class);
	String providerValidateUrl;
	/**
	 * Holds the current request's response so doError401 and doError500 can reach it without a
	 * parameter; doFilter sets it at the start of each HTTP request on this thread.
	 */
	ThreadLocal<ServletResponse> modifiedResponse = new ThreadLocal<ServletResponse>();
	AuthorizationModule authModule;

	/**
	 * One security client per worker thread, created on first use by getSecurityClient.
	 */
	ThreadLocal<SecurityClient> client = new ThreadLocal<SecurityClient>();
	/**
	 * Drops the 6-character "Basic " prefix, decodes the rest and splits at the first colon, so
	 * decoded "user:pa:ss" gives user "user" and password "pa:ss". A value with no colon makes
	 * substring throw; that, a rejected validation or a failed login are all caught and answered
	 * with 401 before the user name is set. Returns the same request.
	 */
	private ServletRequest doBasic(String header, ServletRequest request,
			NeptuneSSOPrincipal nsp) {
		// Decoding basic authentication header
		try {
			String base64Val = header.substring(6);
			String decodedVal = new String(Base64.decode(base64Val));
			int colonIndex = decodedVal.indexOf(":");
			String username = decodedVal.substring(0, colonIndex);
			String password = decodedVal.substring(colonIndex + 1, decodedVal.length());

			// Verifying the user name and password, then logging in
			getAuthorizationModule().validateUserPassword(username, password);
			getSecurityClient().setSimple(username, password);
			getSecurityClient().login();
			// Set last, so a non-empty user name means every step above succeeded.
			nsp.setUserName(username);
		} catch (Exception ex) {
			logger.error("Error while doing Basic Authorization", ex);
			doError401();
		}
		return request;
	}
	private SecurityClient getSecurityClient() throws Exception{
		if(client.get() == null){
			client.set(SecurityClientFactory.getSecurityClient());
		}
		return client.get();
	}
	/**
	 * Created on first use and then shared by every thread using this filter instance.
	 */
	private AuthorizationModule getAuthorizationModule() {
		if (authModule == null) {
			authModule = new AuthorizationModule();
		}
		return authModule;
	}
	/**
	 * Validates a Bearer token with the provider and copies the user name and expiry from its
	 * reply into the principal; on any failure it sends 401 or 500 and leaves the user name empty.
	 */
	private void doBearer(String header, ServletResponse response,
			NeptuneSSOPrincipal nsp) {
		// Storing the user name that is retrieved from validation request for
		// future use
		String username = "";
		// Stays 0 when the reply has no expires_in; setExpiryLimit ignores values of 0 or less, so
		// the principal then never reports itself expired.
		int expiry = 0;

		BufferedReader reader = null;
		try {
			// checking if the validation URL is secured
			String accessToken = header.substring(7);
			// The token is what follows the 7-character "Bearer " prefix, passed as the
			// access_token query parameter.
			String providerValidateUrlWithToken = providerValidateUrl
					+ "?access_token=" + accessToken;
			URL reqUrl = new URL(providerValidateUrlWithToken);
			HttpURLConnection conn = (HttpURLConnection)reqUrl.openConnection();
			if (providerValidateUrlWithToken.startsWith("https://")) {
				// Create a trust manager that does not validate certificate
				// chains
				TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
					@Override
					public java.security.cert.X509Certificate[] getAcceptedIssuers() {
						return null;
					}

					@Override
					public void checkClientTrusted(
							X509Certificate[] certs, String authType) {
					}

					@Override
					public void checkServerTrusted(
							X509Certificate[] certs, String authType) {
					}
				} };

				// Install the all-trusting trust manager on this connection
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, trustAllCerts, new java.security.SecureRandom());
				((HttpsURLConnection) conn)
						.setSSLSocketFactory(sc.getSocketFactory());

				// Create all-trusting host name verifier
				HostnameVerifier allHostsValid = new HostnameVerifier() {
					public boolean verify(String hostname,
							SSLSession session) {
						return true;
					}
				};

				// Install the all-trusting host verifier on this connection
				((HttpsURLConnection) conn)
						.setHostnameVerifier(allHostsValid);
			}

			// Make connection and send the validation request using GET
			conn.setDoOutput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/text");

			conn.connect();

			// Any status other than 200 gives 500 and leaves the user name empty, so doFilter
			// stops the chain.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.error("Internal Server error occured");
				doError500();
				return;
			}

			StringBuilder buff = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			// Lines are joined without separators, so the parsing below sees the body as one
			// string.
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}

			String validationResponseBody = buff.toString();
			if (validationResponseBody.contains("user_name")) {
				// Parsing the expiry and user name from the response
				// into the Security Principal
				String[] responseElements = validationResponseBody
						.split(",");
				// Example: body {"user_name":"bob","expires_in":3600} splits at commas into
				// {"user_name":"bob" and "expires_in":3600}; splitting each at colons gives "bob",
				// whose first and last characters are cut to leave bob, and 3600}, whose non-digit
				// tail is dropped to leave 3600.
				for (String element : responseElements) {
					if (element.contains("expires_in")) {
						String[] values = element.split(":");
						// Keep only the leading digits of the value
						expiry = Integer.parseInt(values[1].trim().replaceAll("\\D.*$", ""));
					} else if (element.contains("user_name")) {
						String[] values = element.split(":");
						username = values[1].substring(1,
								values[1].length() - 1);
					}
				}
				// With expiry 3600 the principal's expiry date becomes one hour from now.
				nsp.setExpiryLimit(expiry);
				nsp.setUserName(username);
			} else {
				// If username were not present in response,
				// treat that as 401 error
				doError401();
			}
		} catch (HttpException e) {
			// Every failure here, including a too-short header or an unparseable expiry caught
			// below, is answered with 500 rather than 401.
			logger.error("Internal Server error occured", e);
			doError500();
		} catch (IOException e) {
			logger.error("Internal Server error occured", e);
			doError500();
		} catch (NoSuchAlgorithmException e) {
			logger.error("Error while disabling SSL certificates", e);
			doError500();
		} catch (KeyManagementException e) {
			logger.error("Error while disabling SSL certificates", e);
			doError500();
		} catch (Exception e) {
			logger.error("Error while doing Bearer Authorization", e);
			doError500();
		} finally {
			// A failure to close is ignored because the outcome is already in the principal or the
			// response.
			if(reader!=null)
			try {
				reader.close();
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {

		// Requests that are not HTTP go straight to the chain without any check.
		if (request instanceof HttpServletRequest) {
			// clearAll makes the user name "" rather than null, which the empty-name check below
			// relies on.
			NeptuneSSOPrincipal nsp = new NeptuneSSOPrincipal();
			modifiedResponse.set(response);
			HttpServletRequest httpReq = (HttpServletRequest) request;
			String authHeader = httpReq.getHeader("Authorization");
			nsp.clearAll();

			// A missing or empty header is answered with 401 and the chain is not called.
			if ((authHeader == null) || (authHeader.isEmpty())) {
				doError401();
				return;
			} else if (authHeader.startsWith("Basic")) {
				// The attribute is set even when sign-in failed; the empty-name check below then
				// keeps the request from going further.
				request = doBasic(authHeader, request, nsp);
				logger.debug("Continuing with rest of the filters in the filter chain");
				// Set the Security Principal in the HTTP request
				request.setAttribute(
						NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, nsp);
			} else if (authHeader.startsWith("Bearer")) {
				doBearer(authHeader, response, nsp);
				logger.debug("Continuing with rest of the filters in the filter chain");
				// Set the Security Principal in the HTTP request
				request.setAttribute(
						NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, nsp);
			} else {
				doError401();
				return;
			}
			if (nsp.getUserName().isEmpty()) {
				// Basic or Bearer sign-in failed: its error has been sent
				return;
			}
			response = modifiedResponse.get();
		}

		filterChain.doFilter(request, response);
	}

	/**
	 * Relies on doFilter having stored this thread's response first; a failure to send the error
	 * is only logged.
	 */
	private void doError401() {
		try {
			((HttpServletResponse) modifiedResponse.get()).sendError(HttpServletResponse.SC_UNAUTHORIZED,
					"The Username/Password is invalid.");
		} catch (IOException e) {
			logger.error("Error while setting response to the filter.");
		}
	}

	private void doError500() {
		try {
			((HttpServletResponse) modifiedResponse.get()).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"The Access Token is invalid.");
		} catch (IOException e) {
			logger.error("Error while setting response to the filter.");
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		// The file path comes from the init parameter; an unreadable file is logged at debug level
		// and leaves the properties empty, so the default URL below is used.
		Properties url_props = new Properties();
		InputStream input_stream = null;
		try {
			File url_properties_file = new File(
					config.getInitParameter(NEPTUNE_SSO_OAUTH2_PROVIDER_URLS_PROPERTIES));
			input_stream = new FileInputStream(url_properties_file);
			url_props.load(input_stream);
		} catch (IOException e) {
			logger.debug("Can not load properties from properties file");
		}
		if (input_stream != null) {
			try {
				input_stream.close();
			} catch (IOException e) {
				logger.error("Can not close input stream for properties file");
			}
		}
		providerValidateUrl = "";
		providerValidateUrl = url_props
				.getProperty(NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL);
		logger.info("SSO Integration configured with "
				+ NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL + " "
				+ providerValidateUrl);
		// A missing or whitespace-only value falls back to a localhost default.
		if ((providerValidateUrl == null)
				|| (providerValidateUrl.trim().length() == 0)) {
			providerValidateUrl = "https://localhost:8443/provider/oauth/validate";
			logger.debug(NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL
					+ " is not set. Set it to the default value: "
					+ providerValidateUrl);
		}

	}
}
