/*
 * Makes one call to the cms REST services: it builds the URL from the service locator's base URL,
 * the route path and optional keys, and sends JSON headers with either a Bearer or a Basic
 * Authorization header. Credentials are worked out again on every request, so changes between
 * calls take effect. The HTTP client is created lazily with 30-second timeouts unless one is set
 * first. Only GET replies are turned into the requested type.
 */
package com.ericsson.neptune.configuration.settings.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.util.HttpMethod;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class NeptuneClient<T> {

    private static final Logger logger = Logger.getLogger(NeptuneClient.class);
    /**
     * Used as both the connection and the socket timeout of the default HTTP client.
     */
    public static final int DEFAULT_TIME_OUT = 30000;
    private Route route;
    private String[] keys;
    private Principal principal;
    private CommonHttpClient httpClient;

    /**
     * A path relative to the base URL, the name of an HttpMethod constant, and whether the
     * certificate base URL is used.
     */
    public static final class Route {
        String path;
        String method;

        /**
         * Routes built with the (path) or (path, method) constructors keep this false.
         */
        boolean useSSLCert = false;

        public static final Route SETTINGS = new Route("/cms/services/settings/", true);
        public static final Route SETTINGS_SAVE = new Route("/cms/services/settings/", "PUT", true);
        public static final Route USER_DETAILS = new Route("/cms/services/users/getUsers", true);
        public static final Route USER_SELF = new Route("/cms/services/users/self");
        public static final Route LICENSE_DETAILS = new Route("/cms/services/licensing/", true);
        public static final Route LICENSE_PROPERTY = new Route("/cms/services/licensing/getProperty?key=", true);
        public static final Route PARTNERS = new Route("/services/partners");
        public static final Route TITLE_USERS = new Route("/services/titles/", false);
        public static final Route TITLE_SERVICE = new Route("/services/titles/", "PUT", true);

        Route(String path) {
            // The (path) form always uses GET.
            this(path, "GET");
        }

        Route(String path, boolean useSSLCert) {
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

        boolean isUseSSLCert() {
            return this.useSSLCert;
        }
    }

    public NeptuneClient(Route route) {
        // The cast selects the varargs constructor with a null array, so keys stays null, which
        // toUrlString treats the same as no keys.
        this(route, (String[])null);
    }

    public NeptuneClient(Route route, String... keys) {
        this.route = route;
        this.keys = keys;
    }

    public NeptuneClient(Principal principal, Route route) {
        this(principal, route, null);
    }

    public NeptuneClient(Principal principal, Route route, String[] keys) {
        // A principal is required here; a null one throws NullPointerException instead of falling
        // back to Basic.
        this.principal = Preconditions.checkNotNull(principal);
        this.route = route;
        this.keys = keys;
    }

    public T invoke(Class<T> clazz, String payload) throws IOException {
        String response = request(payload);
        // Only GET replies are parsed; for other methods such as PUT the body is read and checked
        // but null is returned.
        if ("GET".equals(route.method)) {
            return new ObjectMapper().readValue(response, clazz);
        } else {
            return null;
        }
    }

    public String getResponseAsString() {
        // Sends no payload, using the route's own method.
        return request(null);
    }

    public void setHttpClient(CommonHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    protected String request(String payload) {
        // The credentials come first because their certificate flag decides which base URL is
        // used.
        Credentials credentials = getCredentials();
        final String url = toUrlString(credentials.isUseSSLCert());
        // valueOf throws IllegalArgumentException if the route's method is not an HttpMethod name.
        final HttpMethod httpMethod = HttpMethod.valueOf(route.method);

        Map<String, String> headers = Maps.newHashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        // getCredentials sets at most one of the two values, so at most one Authorization header
        // is added, and none when both are null.
        if (credentials.getBasicAuthCreds() != null) {
            headers.put("Authorization", "Basic " + credentials.getBasicAuthCreds());
        } else if (credentials.getOAuth2Token() != null) {
            headers.put("Authorization", "Bearer " + credentials.getOAuth2Token());
        }
        ResponseEntity entity = getHttpClient().sendHttpRequest(url, payload, httpMethod, headers);
        // The response is validated before its body is logged or returned.
        getHttpClient().validateResponse(entity);

        logger.debug("Received from neptune:\n" + entity.getBody());
        return entity.getBody();
    }

    private Credentials getCredentials() {
        Credentials credentials = new Credentials();
        String token = null;

        credentials.setUseSSLCert(route.isUseSSLCert());

        // Without a principal no token is looked for, so Basic credentials are used.
        if (principal != null) {
            token = NeptuneCredentials.getOAuth2Token(principal);
        }

        // Fall back to basic auth when no OAuth2 token is available
        if (token != null) {
            credentials.setOAuth2Token(token);
        } else {
            credentials.setBasicAuthCreds(NeptuneCredentials.getBasicAuthCreds());
        }
        return credentials;
    }

    private String toUrlString(boolean isUseSSLCert) {
        // Keys are joined with no separator and appended as given; for example LICENSE_PROPERTY
        // with key "x" gives the base URL followed by /cms/services/licensing/getProperty?key=x.
        String urlString = NeptuneServiceLocator.baseURL(isUseSSLCert) + route.path;
        if (keys != null && keys.length > 0) {
            urlString += StringUtils.join(keys, "");
        }
        return urlString;
    }

    public CommonHttpClient getHttpClient() {
        // An HTTP client passed to setHttpClient before the first request is used instead of this
        // default.
        if (this.httpClient == null) {
            this.httpClient = new CommonHttpClient.CommonHttpClientBuilder().connectionTimeOut(DEFAULT_TIME_OUT)
                    .socketTimeOut(DEFAULT_TIME_OUT).sslMode(SSLMode.CERT).build();
        }
        return httpClient;
    }

}
