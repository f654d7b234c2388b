/*
 * Talks HTTP to an OAuth2-style provider and to a users web service for the security filters.
 * Token checks send a GET to the validate URL with the token as the access_token query parameter
 * and forward the caller's cookies. readRequestResponse reads the whole body, and a 200 with a
 * non-empty body is parsed into a TokenInfo; an expired token can be swapped at a refresh URL and
 * then checked again. Other calls post a form to a token endpoint, fetch a user with roles using
 * the caller's headers, or send a logout GET or a form POST and report only the status code.
 * setValidateUrl must be called before any validation, because buildValidateUrl reads that field.
 */
package com.ericsson.neptune.security.authprovider;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.User;
import com.ericsson.neptune.security.util.SSLUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class AuthProviderClient {
   
	/**
	 * Value in milliseconds (15000, so 15 seconds), used as both the connect and the read timeout
	 * in makeRequest and postRequest; makeUsersRequest does not use it.
	 */
	private static int CONNECTION_TIMEOUT = 15 * 1000;

	/**
	 * Base URL of the provider's validation endpoint; buildValidateUrl appends "?access_token="
	 * and the token, so a value that already holds a query would get a second "?".
	 */
	private String validateUrl;
	private Logger logger = Logger.getLogger(AuthProviderClient.class);

	public AuthProviderClient() {
	}
    
    
	/**
	 * Must run before any validation call: while the field is null the URL text becomes
	 * "null?access_token=...", which has no protocol, so building the URL fails.
	 */
	public void setValidateUrl(String validateUrl) {
		this.validateUrl = validateUrl;
	}

	/**
	 * Unlike validate, this reports failure as null rather than as a TokenInfo with an error code.
	 * Null comes back for a non-200 status, an empty body, a timeout or any other exception. A
	 * null or blank token, or a null request, throws IllegalArgumentException before any request
	 * is made.
	 */
	public TokenInfo validateToken(String token, HttpServletRequest originalRequest) {
		logger.debug("Validating token with provider");
		if (token != null && !token.trim().isEmpty() && originalRequest != null) {
			try {
				URL url = buildValidateUrl(token);
				HttpURLConnection conn = makeRequest(url, originalRequest.getCookies());
				// HttpURLConnection throws from getInputStream for error statuses such as 401, so
				// readRequestResponse returns "" there and the status check below still decides
				// the outcome.
				String validationResponse = readRequestResponse(conn);
				logger.debug("Response: " + validationResponse);
				// response status must be 200 and also response body must not be
				// empty.
				if (conn.getResponseCode() == 200 && (!validationResponse.isEmpty())) {
					return TokenInfo.parse(validationResponse);
				} else {
					logger.warn("Got invalid response with status " + conn.getResponseCode() + " and response "
					        + validationResponse);
					return null;
				}
			} catch (SocketTimeoutException e) {
				logger.error("Connection timed out. ", e);
				return null;
			} catch (Exception e) {
				logger.error("Could not validate token with Provider. ", e);
				e.printStackTrace();
				return null;
			}
		} else {
			throw new IllegalArgumentException("Token and original request are required");
		}
	}

	/**
	 * Validates the token at the provider's validate URL; never null (a provider that cannot be reached or fails gives
	 * a server error).
	 */
	public TokenInfo validateToken(String token) {
		// No cookies are sent, so the provider sees no browser session for this check.
		return validate(token, null);
	}

	/**
	 * Validates the token with the caller's cookies; an expired token is refreshed at refreshUrl and the new one
	 * validated. The result carries the access token that holds from now on.
	 */
	public TokenInfo validateAndRefreshToken(HttpServletRequest request, HttpServletResponse response, String token,
	        String refreshUrl) throws IOException {
		// getCookies gives null when the request carries no cookies; makeRequest then adds no
		// Cookie header.
		TokenInfo tokenInfo = validate(token, request.getCookies());
		// Only EXPIRED_TOKEN triggers a refresh; INVALID_TOKEN and SERVER_ERROR results are
		// returned as they are.
		if (tokenInfo.getError_code() == TokenInfo.EXPIRED_TOKEN) {
			String refreshedToken = refreshToken(refreshUrl, token, request);
			// When the provider refuses the refresh, the first result with its expired code is
			// kept. When the refresh succeeds, validate stores the new token as the access token,
			// which is how callers learn of the replacement.
			if (refreshedToken != null) {
				tokenInfo = validate(refreshedToken, request.getCookies());
			}
		}
		return tokenInfo;
	}

	/**
	 * Asks the provider for a new access token in place of the given one, with the caller's cookies (its session at
	 * the provider).
	 * 
	 * @return the new token, or null when the provider refuses
	 */
	public String refreshToken(String refreshUrl, String token, HttpServletRequest request) throws IOException {
		// The token is appended to refreshUrl the same way buildValidateUrl does it, and the
		// caller's cookies carry its provider session. Unlike validate, connection failures here
		// propagate as IOException.
		HttpURLConnection conn = makeRequest(new URL(refreshUrl + "?access_token=" + token), request.getCookies());
		String refreshResponse = readRequestResponse(conn);
		// An error status makes readRequestResponse return "", so both conditions lead to null
		// here; a body that is not JSON makes parseMap throw an IOException instead.
		if (conn.getResponseCode() != 200 || refreshResponse.isEmpty()) {
			logger.warn("Could not refresh token, provider answered with status " + conn.getResponseCode());
			return null;
		}
		// A JSON object without an access_token key also gives null, which looks the same to
		// callers as a refusal.
		return (String) parseMap(refreshResponse).get("access_token");
	}

	/**
	 * Posts the parameters (grant_type, client_id, client_secret, code, redirect_uri ...) as a form to the provider's
	 * token endpoint.
	 * 
	 * @return the answer, with access_token
	 */
	public Map<String, Object> requestAccessToken(String tokenUri, Map<String, String> params) throws IOException {
		// Each key and value is URL-encoded and pairs are joined with "&", in the map's iteration
		// order. Example: grant_type=authorization_code and redirect_uri=a b become
		// "grant_type=authorization_code&redirect_uri=a+b".
		StringBuilder postData = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			postData.append(postData.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
			        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		// No cookies are sent, so the request carries only what is in params.
		HttpURLConnection conn = postRequest(new URL(tokenUri), postData.toString(), null);
		String tokenResponse = readRequestResponse(conn);
		// Unlike the other calls this one throws rather than returning null, so a caller gets
		// either a parsed map or an exception.
		if (conn.getResponseCode() != 200 || tokenResponse.isEmpty()) {
			throw new IOException("Token endpoint answered with status " + conn.getResponseCode());
		}
		return parseMap(tokenResponse);
	}

	/**
	 * Reads one JSON object into a HashMap; Jackson turns nested objects into maps, arrays into
	 * lists and numbers into boxed numbers, so callers must cast the values they read.
	 */
	private Map<String, Object> parseMap(String json) throws IOException {
		return new ObjectMapper().readValue(json, new TypeReference<HashMap<String, Object>>() {
		});
	}

	/**
	 * Reports failure inside a TokenInfo instead of as null. A 200 with a body is parsed;
	 * otherwise a new TokenInfo gets SERVER_ERROR for status 500 or above or for any exception,
	 * and INVALID_TOKEN for any other status. Example: a 401 gives INVALID_TOKEN with "Provider
	 * answered with status 401", while a refused connection gives SERVER_ERROR with the
	 * exception's message.
	 */
	private TokenInfo validate(String token, Cookie[] cookies) {
		TokenInfo tokenInfo = new TokenInfo();
		try {
			HttpURLConnection conn = makeRequest(buildValidateUrl(token), cookies);
			String validationResponse = readRequestResponse(conn);
			if (conn.getResponseCode() == 200 && !validationResponse.isEmpty()) {
				tokenInfo = TokenInfo.parse(validationResponse);
			} else {
				logger.warn("Got invalid response with status " + conn.getResponseCode() + " and response " + validationResponse);
				tokenInfo.setError_code(conn.getResponseCode() >= 500 ? TokenInfo.SERVER_ERROR : TokenInfo.INVALID_TOKEN);
				tokenInfo.setError_message("Provider answered with status " + conn.getResponseCode());
			}
		} catch (Exception e) {
			logger.error("Could not validate token with Provider. ", e);
			tokenInfo.setError_code(TokenInfo.SERVER_ERROR);
			tokenInfo.setError_message(e.getMessage());
		}
		// Set after any parsing, so the result names the token that was actually sent.
		tokenInfo.setAccessToken(token);
		return tokenInfo;
	}

	/**
	 * Looks up the user and roles at the users web service, forwarding the caller's own headers. A
	 * Bearer header with the principal's token is added only when the request has no SSL client
	 * fingerprint, has no Authorization header of its own, and has a principal with a token.
	 * Returns null on a non-200 status, an empty or unparsable body, an empty user set, or any
	 * exception.
	 */
	public User getUser(String usersWebServiceUrl, HttpServletRequest request,NeptunePrincipal principal) throws MalformedURLException {
		HashMap<String, String> headers = getRequestHeaders(request);
		if (!SSLUtil.hasSSLFingerPrint(request) && !authorizationHeaderIsPresent(headers)
		        && principal != null && principal.getToken() != null) {
			headers.put("Authorization", "Bearer " + principal.getToken());
		}

		try {
			// When the request has a fingerprint, an https connection uses the socket factory that
			// SSLUtil supplies.
			HttpURLConnection conn = makeUsersRequest(usersWebServiceUrl, headers, SSLUtil.hasSSLFingerPrint(request));
			String validationResponse = readRequestResponse(conn);

			// response status must be 200 and also response body must not be
			// empty.
			if (conn.getResponseCode() == 200 && validationResponse != null && !validationResponse.isEmpty()) {
				Set<User> users = parseUsers(validationResponse);
				if (users == null || users.size() == 0) {
					return null;
				} else {
					// With more than one user in the answer, the set's iteration order decides
					// which one is returned.
					return users.iterator().next();
				}
			} else {
				logger.error("Got invalid response from neptune with status " + conn.getResponseCode()
				        + " and response " + validationResponse);

				return null;
			}
		} catch (Exception e) {
			logger.error("Could get roles from neptune. ", e);
			return null;
		}

	}

	/**
	 * Expects a JSON object whose "usersAndRoles" key holds the users. A missing key gives null,
	 * and any parse failure is logged and also gives null, so nothing is thrown despite the
	 * declared exceptions.
	 */
	private Set<User> parseUsers(String validationResponse) throws IOException, JsonParseException, JsonMappingException {
		try {
			ObjectMapper mapper = new ObjectMapper();
			TypeReference<HashMap<String, Set<User>>> jsonUsersNRoles = new TypeReference<HashMap<String, Set<User>>>() {
			};
			HashMap<String, Set<User>> userrolemap = mapper.readValue(validationResponse.getBytes(),  
			        jsonUsersNRoles);
			return userrolemap.get("usersAndRoles");
		} catch (Exception e) {
			logger.error("Got invalid response: " + validationResponse);
		}
	  return null;
    }

	/**
	 * HashMap keys are case-sensitive while header names can arrive in any case, so the comparison
	 * ignores case; a lower-case "authorization" header therefore also counts as present.
	 */
	private boolean authorizationHeaderIsPresent(HashMap<String, String> headers) {
		for (String headerName : headers.keySet()) {
			if (headerName.equalsIgnoreCase("Authorization")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies each incoming header under its own name. getHeader returns only the first value, so a
	 * header sent several times is forwarded once. A null enumeration, which the servlet API
	 * allows when the container denies access to headers, gives an empty map.
	 */
	private HashMap<String, String> getRequestHeaders(HttpServletRequest request) {
		@SuppressWarnings("unchecked")
		Enumeration<String> headerNames = request.getHeaderNames();
		HashMap<String, String> headers = new HashMap<String, String>();
		if (headerNames != null) {
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				String headerValue = request.getHeader(headerName);
				headers.put(headerName, headerValue);
			}
		}
		return headers;
    }

	/**
	 * Makes a GET request to given url
	 */
	private HttpURLConnection makeRequest(URL url, Cookie[] originalRequestCookies) throws IOException, ProtocolException {
		// Cookies are forwarded as name=value only, each in its own Cookie header through
		// addRequestProperty, so path, domain and other attributes are dropped. The status and
		// body are fetched later through getResponseCode or readRequestResponse.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Content-Type", "application/text");
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(CONNECTION_TIMEOUT);
		if (originalRequestCookies != null)
			for (Cookie cookie : originalRequestCookies) {
				conn.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
			}

		conn.connect();
		return conn;
	}

	/**
	 * Example: with validateUrl V and token abc the result is "V?access_token=abc"; the token is
	 * appended exactly as given.
	 */
	private URL buildValidateUrl(String token) throws MalformedURLException {
		StringBuilder result = new StringBuilder();

		result.append(validateUrl);
		result.append("?access_token=");
		result.append(token);
		String resultStr = result.toString();

		// the access token is not written to the log
		logger.debug("Provider url: " + validateUrl);

		return new URL(resultStr);
	}

	/**
	 * Hands every check to the platform's default X509 trust manager, looking it up again on each
	 * call. getAcceptedIssuers falls back to an empty array when none can be found, while the
	 * check methods pass the CertificateException on.
	 */
	static class DelegatingTrustManager implements X509TrustManager {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			try {
				return defaultTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			defaultTrustManager().checkClientTrusted(certs, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			defaultTrustManager().checkServerTrusted(certs, authType);
		}

		/**
		 * A null KeyStore makes the factory use the JVM's default trust store; the first
		 * X509TrustManager it offers is returned, and lookup failures are wrapped in
		 * CertificateException to fit the check methods' signatures.
		 */
		private static X509TrustManager defaultTrustManager() throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager available");
		}
	}

	/**
	 * Joins the body's lines with no separator, so line breaks are lost, and decodes with the
	 * platform's default charset. Returns "" when reading fails, which includes error statuses
	 * because getInputStream throws for them. The reader is closed in every case, and errors from
	 * close are ignored.
	 */
	public String readRequestResponse(HttpURLConnection conn) {
		BufferedReader reader = null;
		try {
			StringBuilder buff = new StringBuilder();

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}

			return buff.toString();
		} catch (IOException e) {
			logger.warn("Could not parse validation response", e);
			return "";
		}

		finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Forwarded headers are set after Content-Type, so an incoming Content-Type replaces
	 * application/json; setRequestProperty keeps one value per name. SSLUtil's socket factory is
	 * used only when isSSL holds and the URL is https.
	 */
	private HttpURLConnection makeUsersRequest(String usersWebServiceUrl, HashMap<String, String> headers,
			boolean isSSL) throws IOException, ProtocolException, Exception {
		URL url = new URL(usersWebServiceUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (isSSL && conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(SSLUtil.getInstance().getSslSocketFactory());
		}
		conn.setDoOutput(true);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Content-Type", "application/json");
		if (headers != null) {
			Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> header = iterator.next();
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}

		conn.connect();
		return conn;
	}

	/**
	 * Returns the name of the first request parameter in the map's iteration order, not its value.
	 * Returns "" when the map is null or empty, because next() on an empty iterator throws and the
	 * catch turns that into "".
	 */
	@SuppressWarnings("unchecked")
	public String readRequest(HttpServletRequest request) {

		try {
			Map<String, String[]> dataMap = request.getParameterMap();
			if (dataMap == null)
				return "";

			Iterator<String> itr = dataMap.keySet().iterator();
			return itr.next();
		} catch (Exception e) {
			logger.warn("Could not parse response", e);
			return "";
		}
	}

	/**
	 * Returns the HTTP status of a GET to logoutUrl sent with the given cookies, or -1 when no
	 * status came back (bad URL, timeout or I/O failure); the connection is disconnected once the
	 * status is read.
	 */
	public int logoutUser(String logoutUrl, Cookie[] cookies) {
		try {
			URL url = new URL(logoutUrl);
			HttpURLConnection conn = makeRequest(url, cookies);
			try {
				return conn.getResponseCode();
			} finally {
				conn.disconnect();
			}
		} catch (SocketTimeoutException e) {
			logger.error("Connection timed out. ", e);
			return -1;
		} catch (Exception e) {
			logger.error("Could not complete request to remote component. ", e);
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns the status of the form POST, or -1 on any failure; postData must already be
	 * URL-encoded, since it is sent as given.
	 */
	public int sendPostRequest(String destination, String postData, Cookie[] cookies) {
		try {
			URL url = new URL(destination);
			HttpURLConnection conn = postRequest(url, postData, cookies);
			try {
				return conn.getResponseCode();
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			logger.error("Failed to post data", e);
			return -1;
		}
	}

	/**
	 * Content-Length is counted with getBytes in the platform charset, while writeBytes writes one
	 * byte per char; the two agree for ASCII text such as URL-encoded form data. The body is
	 * written and the stream closed here, and callers read the status afterwards.
	 */
	private HttpURLConnection postRequest(URL url, String postData, Cookie[] originalRequestCookies)
			throws IOException {

		byte[] data = postData.getBytes();

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(CONNECTION_TIMEOUT);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", Integer.toString(data.length));
		conn.setUseCaches(false);

		if (originalRequestCookies != null)
			for (Cookie cookie : originalRequestCookies) {
				conn.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
			}

		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
		wr.writeBytes(postData);
		wr.flush();
		wr.close();
		return conn;
	}
}
