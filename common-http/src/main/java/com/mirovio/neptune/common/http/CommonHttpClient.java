/*
 * Sends HTTP requests through Apache HttpClient and turns the responses into ResponseEntity
 * objects, with optional authorization, per-request timeouts and a retry loop driven by status
 * codes or exceptions. A public send method parses the URL, fills in the default host for relative
 * URLs and rewrites the host for tool paths. It then builds the request with body, headers and
 * timeouts, adds title/work-order headers for the internal host, applies authorization, picks a
 * client from HttpClientFactory by SSL mode and host, and executes it. Settings live in instance
 * fields set through setters or the nested builder; the builder calls updateDefaultValue, which a
 * directly constructed client needs before its first request because the authorization switch
 * cannot take null. One HttpContext per thread is shared by all instances, and the
 * title/work-order context holder is unloaded after each successful conversion.
 */
package com.mirovio.neptune.common.http;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.exception.ServiceException;
import com.mirovio.neptune.common.http.retry.RetryPolicy;
import com.mirovio.neptune.common.http.util.ApiUtil;
import com.mirovio.neptune.common.http.util.HttpClientType;
import com.mirovio.neptune.common.http.util.HttpMethod;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class CommonHttpClient {

    private static final Logger logger = Logger.getLogger("CommonHttpClient");
    /**
     * Host, port and scheme given to URLs with no host; a request whose final host equals
     * DEFAULT_HOST also gets the title/work-order headers and the CERT client type.
     */
    public static final String DEFAULT_HOST = "app";
    public static final String DEFAULT_PROTOCOL = "https";
    public static final int DEFAULT_PORT = 8443;

    private static final String REQUEST_TIME_METRICS = "Request to %s - duration:%dms";
    private static final String FAIL_TO_REQUEST = "fail to request ";
    private static final String HTTP_CONNECTION_IDLE_TIMEOUT = "http.connection.idle.timeout";
    public static final String COOKIE_NAME_SERVER = "SERVER";
    public static final String QUERY_NAME_SERVER = "server";
    /**
     * Matched with startsWith against the URL path, so "/contents/x" matches "/content" as well;
     * any match switches the host to "ct" in resolveHost.
     */
    public static final List<String> PATHS_FOR_EXTERNAL_HOSTS =
            Lists.newArrayList("/ffmpeg", "/filemanager", "/imagemagick", "/content",
                    "/fileuploader");

    /**
     * Header names filled from TitleWorkOrderContextHolder, only for requests to DEFAULT_HOST and
     * only for non-empty values.
     */
    public static final String HEADER_TITLE_ID = "titleId";
    public static final String HEADER_WORK_ORDER_ID = "workOrderId";
    public static final String HEADER_PARENT_WORK_ORDER_ID = "parentWorkOrderId";
    public static final String HEADER_PARENT_ID = "parentId";

    private String userName;
    private String password;
    private String accessToken;
    private int socketTimeOut;
    private int connectionTimeOut;
    private int connectionRequestTimeOut;
    private int readTimeout;
    /**
     * Selects how credentials are attached in getHttpResponse; it must be non-null by the first
     * request, which updateDefaultValue ensures.
     */
    private AuthorizationMethod authorizationMethod;
    private SSLMode sslMode;
    private int maxTotalConnection;
    private int maxConnectionsPerRoute;
    /**
     * When null, executeRequest runs the request once with no retry; while retrying,
     * executeRequest writes its current attempt number into this policy.
     */
    private RetryPolicy retryPolicy;

    /**
     * Static, so each thread reuses one HttpClientContext for every request from every instance of
     * this class; the withInitial supplier creates it on the thread's first request.
     */
    private static ThreadLocal<HttpContext> contextThreadLocal = ThreadLocal.withInitial(() -> HttpClientContext.create());

    /**
     * Zero or negative means unset; getClientFactoryContext then loads it from the system property
     * and keeps the loaded value in this field.
     */
    private long idleTimeout;
    private EncodeDecodeHelper encodeDecodeHelper;
    private HttpClientFactory httpClientFactory;
    private ResponseConverter responseConverter;

    /**
     * Fields stay at Java defaults (null authorization and SSL mode, zero timeouts), so
     * updateDefaultValue or the setters must run before sending.
     */
    public CommonHttpClient(HttpClientFactory httpClientFactory,
            EncodeDecodeHelper encodeDecodeHelper, ResponseConverter responseConverter) {
        this.httpClientFactory = httpClientFactory;
        this.encodeDecodeHelper = encodeDecodeHelper;
        this.responseConverter = responseConverter;
    }

    /**
     * Uses the factory returned by HttpClientFactory.getInstance() and new helper and converter
     * objects.
     */
    public CommonHttpClient() {
        this(HttpClientFactory.getInstance(), new EncodeDecodeHelper(), new ResponseConverter());
    }

    public SSLMode getSslMode() {
        return sslMode;
    }

    public void setSslMode(SSLMode sslMode) {
        this.sslMode = sslMode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    public void setSocketTimeOut(int socketTimeOut) {
        this.socketTimeOut = socketTimeOut;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public int getConnectionRequestTimeOut() {
        return connectionRequestTimeOut;
    }

    public void setConnectionRequestTimeOut(int connectionRequestTimeOut) {
        this.connectionRequestTimeOut = connectionRequestTimeOut;
    }

    public AuthorizationMethod getAuthorizationMethod() {
        return authorizationMethod;
    }

    public void setAuthorizationMethod(AuthorizationMethod authorizationMethod) {
        this.authorizationMethod = authorizationMethod;
    }

    public int getMaxConnectionsPerRoute() {
        return maxConnectionsPerRoute;
    }

    public void setMaxConnectionsPerRoute(int maxConnectionsPerRoute) {
        this.maxConnectionsPerRoute = maxConnectionsPerRoute;
    }

    public int getMaxTotalConnection() {
        return maxTotalConnection;
    }

    public void setMaxTotalConnection(int maxTotalConnection) {
        this.maxTotalConnection = maxTotalConnection;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public long getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(long idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public void setHttpClientFactory(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    /**
     * Fills only null settings, so values already set survive; the builder calls it after all its
     * setters.
     */
    public void updateDefaultValue() {
        if (authorizationMethod == null) {
            authorizationMethod = AuthorizationMethod.NO_AUTHORIZATION;
        }
        if (sslMode == null) {
            sslMode = SSLMode.CERT;
        }
    }

    /**
     * Builds and executes one request, with retries if a policy is set, and returns the raw
     * response; URL parsing and IO failures come out as ServiceException. The steps run in this
     * order because each later one reads the host the earlier ones set: updateHost before
     * resolveHost, and the final host then decides the context headers and the client type.
     */
    private HttpResponse getHttpResponse(String url, Object body, HttpMethod method,
            Map<String, String> headers) throws ServiceException {
        URIBuilder uriBuilder = getURIBuilder(url);

        updateHost(uriBuilder);

        try {
            RequestBuilder requestBuilder = buildRequestBuilder(body, method, headers, uriBuilder);

            // Computed per request; a call may also store idleTimeout read from the system
            // property.
            Map<String, Object> clientFactoryContext = getClientFactoryContext();

            // Authorization is applied after the caller's headers, so BASIC and BEARER replace any
            // Authorization header passed in; a value without a case falls to default and adds
            // nothing.
            switch (authorizationMethod) {
                case BASIC:
                    requestBuilder.setHeader("Authorization", "Basic " + encodeDecodeHelper.encodeBasicAuth(userName, password));
                    break;
                case ACCESS_TOKEN:
                    // Added as a request parameter named access_token rather than as a header.
                    requestBuilder.addParameter("access_token", accessToken);
                    break;
                case BEARER:
                    requestBuilder.setHeader("Authorization", "Bearer " + accessToken);
                    break;
                default:
                    break;
            }
            // The client is chosen from the host of the built URI, which is DEFAULT_HOST, "ct" or
            // the caller's own host.
            return executeRequest(
                    getHttpClient(sslMode, requestBuilder.getUri().getHost(),
                            clientFactoryContext),
                    requestBuilder.build(), contextThreadLocal.get());
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * resolveHost must run before getRequestBuilder because the host rewrite reaches the request
     * only through the URL string it returns.
     */
    private RequestBuilder buildRequestBuilder(Object body, HttpMethod method,
            Map<String, String> headers, URIBuilder uriBuilder) throws ServiceException, IOException {
        RequestBuilder requestBuilder =
                getRequestBuilder(resolveHost(uriBuilder), body, method, headers);
        // getTitleWorkOrderContext() must return non-null when the host is DEFAULT_HOST, since its
        // getters are called without a null check.
        addTitleWorkOrderContextInfo(requestBuilder, TitleWorkOrderContextHolder.getTitleWorkOrderContext());
        return requestBuilder;
    }

    // Relative URLs are sent to the internal default host
    private void updateHost(URIBuilder uriBuilder) {
        if (uriBuilder.getHost() == null) {
            uriBuilder.setHost(DEFAULT_HOST);
            uriBuilder.setPort(DEFAULT_PORT);
            uriBuilder.setScheme(DEFAULT_PROTOCOL);
        }
    }

    private void addTitleWorkOrderContextInfo(RequestBuilder requestBuilder,
            TitleWorkOrderContext titleWorkOrderContext) {
        // Checked after resolveHost, so a relative URL rewritten to "ct" gets none of these
        // headers, while an absolute URL with host "app" does, whatever its port.
        if (requestBuilder.getUri().getHost().equals(DEFAULT_HOST)) {
            setHeaderIfNotNull(requestBuilder, HEADER_TITLE_ID,
                    titleWorkOrderContext.getTitleId());
            setHeaderIfNotNull(requestBuilder, HEADER_WORK_ORDER_ID,
                    titleWorkOrderContext.getWorkOrderId());
            setHeaderIfNotNull(requestBuilder, HEADER_PARENT_WORK_ORDER_ID,
                    titleWorkOrderContext.getParentWorkOrderId());
            setHeaderIfNotNull(requestBuilder, HEADER_PARENT_ID,
                    titleWorkOrderContext.getParentId());
        }
    }

    private void setHeaderIfNotNull(RequestBuilder requestBuilder, String headerName,
            String value) {
        // Null and empty values are both skipped, so an empty id never produces a blank header.
        if (!Strings.isNullOrEmpty(value)) {
            requestBuilder.setHeader(headerName, value);
        }
    }

    /**
     * A URL that fails java.net.URI syntax is logged and wrapped in ServiceException before any
     * request is made.
     */
    private URIBuilder getURIBuilder(String url) throws ServiceException {
        try {
            return new URIBuilder(url);
        } catch (URISyntaxException e) {
            logger.error("Failed to parse url:" + url, e);
            throw new ServiceException(e);
        }
    }

    // Paths served by external tools are redirected to the "ct" host
    private String resolveHost(URIBuilder uriBuilder) throws ServiceException {
        try {
            if (PATHS_FOR_EXTERNAL_HOSTS.stream().anyMatch(p -> uriBuilder.getPath().startsWith(p))) {
                uriBuilder.setHost("ct");
            }

            return uriBuilder.build().toString();
        } catch (URISyntaxException e) {
            logger.error("failed to build url for resolve host", e);
            throw new ServiceException(e);
        }
    }

    /**
     * Returns the last response received; with a policy, the request runs at most
     * getMaxAttempts()+1 times. Example with maxAttempts 2 and 503 in getRetryOnHttpStatus: a 503
     * on tries 0 and 1 triggers retries, and a 503 on try 2 is returned as a normal response, so
     * callers must still check the status. A negative getMaxAttempts() skips the loop and returns
     * null.
     */
    private HttpResponse executeRequest(HttpClient httpClient, HttpUriRequest httpUriRequest, HttpContext httpContext) throws ServiceException, IOException {
        HttpResponse httpResponse = null;

        // Without a policy, an exception from execute propagates unwrapped, and the duration is
        // logged only on success.
        if (retryPolicy == null) {
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            httpResponse = httpClient.execute(httpUriRequest, httpContext);
            stopWatch.stop();
            logger.debug(String.format(REQUEST_TIME_METRICS, httpUriRequest.getURI(), stopWatch.getTime()));
            return httpResponse;
        }

        int currentAttempt = 0;
        // One stopwatch serves all attempts; the finally block resets it because a commons-lang
        // StopWatch refuses start() after an earlier start without a reset, which also covers an
        // attempt that threw mid-timing.
        StopWatch stopWatch = new StopWatch();
        while (currentAttempt <= retryPolicy.getMaxAttempts()) {
            if (currentAttempt > 0) {
                logger.info("retry criteria matched, perform retry #" + currentAttempt);
            }

            try {
                stopWatch.start();
                httpResponse = httpClient.execute(httpUriRequest, httpContext);
                stopWatch.stop();
                logger.debug(String.format(REQUEST_TIME_METRICS, httpUriRequest.getURI(), stopWatch.getTime()));
                int status = httpResponse.getStatusLine().getStatusCode();
                // A retryable status becomes an HttpResponseException so the status path and the
                // exception path share the same retry and sleep logic; the entity is consumed
                // first so the connection is released before the next attempt.
                if (currentAttempt < retryPolicy.getMaxAttempts() && retryPolicy.getRetryOnHttpStatus().contains(status)) {
                    EntityUtils.consumeQuietly(httpResponse.getEntity());
                    throw new HttpResponseException(status, "retry on http status " + status);
                }
                // Reached on a status that is not retryable, or on any status at the last attempt.
                break;
            } catch (Exception e) {
                logger.warn("execute request throws exception", e);
                // An empty exception list means every exception is retried; the last attempt's failure is thrown
                if (currentAttempt < retryPolicy.getMaxAttempts() && (e instanceof HttpResponseException
                        || retryPolicy.getRetryOnExceptions().isEmpty()
                        || retryPolicy.getRetryOnExceptions().stream().anyMatch(c -> c.isInstance(e)))) {
                    currentAttempt++;
                    // Stored in the policy before getCalculateRetryInterval() is read, so the
                    // policy holds the new attempt number when it computes the wait.
                    retryPolicy.setCurrentAttempts(currentAttempt);
                    try {
                        Thread.sleep(retryPolicy.getCalculateRetryInterval());
                    } catch (InterruptedException interruptedException) {
                        // Restores the interrupt flag and stops retrying by rethrowing the caught
                        // exception itself rather than a ServiceException.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else {
                    logger.debug("retry criteria not, throw exception", e);
                    // Exceptions that match no retry rule, and any failure on the last attempt,
                    // end here wrapped in ServiceException.
                    throw new ServiceException(e);
                }
            } finally {
                stopWatch.reset();
            }
        }
        return httpResponse;
    }

    /**
     * Only positive values are put in the map, so a zero setting leaves that key out; note that
     * maxTotalConnection is stored under the key "maxTotalConnections".
     */
    private Map<String, Object> getClientFactoryContext() {
        Map<String, Object> clientFactoryContext = Maps.newHashMap();
        // The property is read only while the field is not positive: once a positive value is
        // loaded it is kept and later property changes are ignored, and while the property stays
        // unset it is read again on every request.
        if (idleTimeout <= 0) {
            idleTimeout = getIdleTimeoutFromEnv();
        }

        if (idleTimeout > 0) {
            clientFactoryContext.put("idleTimeout", idleTimeout);
        }

        if (maxConnectionsPerRoute > 0) {
            clientFactoryContext.put("maxConnectionsPerRoute", maxConnectionsPerRoute);
        }

        if (maxTotalConnection > 0) {
            clientFactoryContext.put("maxTotalConnections", maxTotalConnection);
        }
        return clientFactoryContext;
    }

    /**
     * Reads the JVM system property http.connection.idle.timeout; unset or empty gives 0, and a
     * non-numeric value makes Long.valueOf throw NumberFormatException, which propagates out of
     * the send call.
     */
    private long getIdleTimeoutFromEnv() {
        String timeout = System.getProperty(HTTP_CONNECTION_IDLE_TIMEOUT);
        if (!StringUtils.isEmpty(timeout)) {
            return Long.valueOf(timeout);
        }
        return 0;
    }

    /**
     * The HTTP method name is the HttpMethod constant's name. Only a non-empty String (sent as
     * UTF-8 bytes) or a byte[] becomes the entity; null, an empty String or any other type
     * produces a request with no body.
     */
    private RequestBuilder getRequestBuilder(String url, Object body, HttpMethod method,
            Map<String, String> headers) throws IOException {
        RequestBuilder requestBuilder = RequestBuilder.create(method.name()).setUri(url);

        if (body != null) {
            if (body instanceof String && StringUtils.isNotEmpty((String) body)) {
                requestBuilder.setEntity(EntityBuilder.create()
                        .setBinary(((String) body).getBytes(StandardCharsets.UTF_8)).build());
            }
            if (body instanceof byte[]) {
                requestBuilder.setEntity(EntityBuilder.create().setBinary((byte[]) body).build());
            }
        }

        if (headers != null && !headers.isEmpty()) {
            // setHeader replaces earlier values of the same name, so each map key yields exactly
            // one header.
            headers.entrySet().forEach((e) -> requestBuilder.setHeader(e.getKey(), e.getValue()));
        }
        setRequestTimeout(requestBuilder);
        return requestBuilder;
    }

    /**
     * Exact, case-sensitive match on DEFAULT_HOST; the port is not considered.
     */
    private boolean isInternalHost(String host) {
        return host.equals(DEFAULT_HOST);
    }

    /**
     * Only positive values are applied, and a zero or negative value leaves that RequestConfig
     * setting at its default; a fresh config is built on every request, so setter changes take
     * effect on the next call.
     */
    private void setRequestTimeout(RequestBuilder requestBuilder) {
        RequestConfig.Builder configBuilder = RequestConfig.custom();
        if (socketTimeOut > 0) {
            configBuilder.setSocketTimeout(socketTimeOut);
        }

        if (connectionTimeOut > 0) {
            configBuilder.setConnectTimeout(connectionTimeOut);
        }

        if (connectionRequestTimeOut > 0) {
            configBuilder.setConnectionRequestTimeout(connectionRequestTimeOut);
        }
        requestBuilder.setConfig(configBuilder.build());
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Converts the body to text through ResponseConverter and wraps any ServiceException in
     * RequestException with the URL in the message. No status check happens here, so a 500
     * response comes back as a ResponseEntity. The context holder is unloaded only when conversion
     * returns; if an exception is thrown, it stays loaded for the thread.
     */
    public ResponseEntity sendHttpRequest(String url, Object body, HttpMethod method, Map<String, String> headers) {
        HttpResponse httpResponse = null;
        try {
            httpResponse = getHttpResponse(url, body, method, headers);
            ResponseEntity responseEntity = responseConverter.convertRespoinseEntityToString(httpResponse);
            cleanContext();
            return responseEntity;
        } catch (ServiceException e) {
            throw new RequestException(FAIL_TO_REQUEST + url, e);
        }
    }

    private void cleanContext() {
        TitleWorkOrderContextHolder.unload();
    }

    /**
     * Same flow as sendHttpRequest, except the response body is converted to bytes and the request
     * body parameter accepts only a String.
     */
    public ResponseEntity sendHttpRequestReturnBytes(String url, String body, HttpMethod method, Map<String, String> headers) {
        try {
            HttpResponse httpResponse = getHttpResponse(url, body, method, headers);
            ResponseEntity responseEntity = responseConverter.convertRespoinseEntityToBytes(httpResponse);
            cleanContext();
            return responseEntity;
        } catch (ServiceException e) {
            throw new RequestException(FAIL_TO_REQUEST + url, e);
        }
    }

    public Map<String, String> sendWPCLRequest(String url, String uID,
            Map<String, String> params) {
        // Delegates with null requestKey and type.
        return sendWPCLRequest(url, uID, null, null, params);
    }

    public Map<String, String> sendWPCLRequest(String url, String uID, String requestKey,
            String type, Map<String, String> params) {
        // The response must pass validateResponse before ApiUtil.parseWPCLResponse reads its body,
        // so a status of 400 or above throws RequestException instead of being parsed.
        String requestPayload = ApiUtil.getDeviceRequestPayload(uID, requestKey, type, params);
        ResponseEntity entity = null;
        logger.debug("sending WPCL message for message UID:" + uID + " params:" + params);
        entity = sendHttpRequest(url, requestPayload, HttpMethod.POST,
                ApiUtil.WPCL_HEADER_MAP);
        validateResponse(entity);

        return ApiUtil.parseWPCLResponse(entity.getBody());
    }

    /**
     * Treats every status of 400 and above as a failure: 404 throws with the status and body in
     * the message, while 302 passes.
     */
    public void validateResponse(ResponseEntity entity) {
        if (entity.getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
            throw new RequestException(
                    "fail to send the request. response status code: " + entity.getStatusCode()
                            + ", the response body is " + entity.getBody());
        }
    }

    /**
     * ACCEPT_ALL always gets TRUST_ALL; any other mode, including null, gets CERT for DEFAULT_HOST
     * and EXTERNAL_CERT for every other host, including "ct".
     */
    private HttpClient getHttpClient(SSLMode sslMode, String host,
            Map<String, Object> clientFactoryContext) throws ServiceException {
        HttpClient httpClient;
        if (sslMode != SSLMode.ACCEPT_ALL) {
            if (isInternalHost(host)) {
                httpClient =
                        httpClientFactory.getClient(HttpClientType.CERT, clientFactoryContext);
            } else {
                httpClient = httpClientFactory.getClient(HttpClientType.EXTERNAL_CERT,
                        clientFactoryContext);
            }
        } else {
            httpClient = httpClientFactory.getClient(HttpClientType.TRUST_ALL, clientFactoryContext);
        }
        return httpClient;
    }


    /**
     * Collects settings and copies them onto a new client in build(); it always uses the
     * collaborators of the no-argument constructor, so a different factory has to be set
     * afterwards with setHttpClientFactory.
     */
    public static class CommonHttpClientBuilder {
        private String userName;
        private String password;
        private String accessToken;
        private int socketTimeOut;
        private int connectionTimeOut;
        private int connectionRequestTimeOut;
        private AuthorizationMethod authorizationMethod;
        private SSLMode sslMode;
        private int maxConnectionsPerRoute;
        private int maxTotalConnection;
        private RetryPolicy retryPolicy;
        private long idleTimeout;

        public CommonHttpClientBuilder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public CommonHttpClientBuilder password(String password) {
            this.password = password;
            return this;
        }

        public CommonHttpClientBuilder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public CommonHttpClientBuilder socketTimeOut(int socketTimeOut) {
            this.socketTimeOut = socketTimeOut;
            return this;
        }

        public CommonHttpClientBuilder connectionTimeOut(int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
            return this;
        }

        public CommonHttpClientBuilder connectionRequestTimeOut(int connectionRequestTimeOut) {
            this.connectionRequestTimeOut = connectionRequestTimeOut;
            return this;
        }

        public CommonHttpClientBuilder authorizationMethod(AuthorizationMethod authorizationMethod) {
            this.authorizationMethod = authorizationMethod;
            return this;
        }

        public CommonHttpClientBuilder maxConnectionsPerRoute(int maxConnectionsPerRoute) {
            this.maxConnectionsPerRoute = maxConnectionsPerRoute;
            return this;
        }

        public CommonHttpClientBuilder maxTotalConnection(int maxTotalConnection) {
            this.maxTotalConnection = maxTotalConnection;
            return this;
        }

        public CommonHttpClientBuilder retryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }


        public CommonHttpClientBuilder sslMode(SSLMode sslMode) {
            this.sslMode = sslMode;
            return this;
        }

        public CommonHttpClientBuilder idleTimeout(long idleTimeout) {
            this.idleTimeout = idleTimeout;
            return this;
        }

        /**
         * updateDefaultValue runs last so that only settings left null get their defaults,
         * NO_AUTHORIZATION and CERT.
         */
        public CommonHttpClient build() {
            CommonHttpClient httpClient = new CommonHttpClient();
            httpClient.setAccessToken(accessToken);
            httpClient.setAuthorizationMethod(authorizationMethod);
            httpClient.setUserName(userName);
            httpClient.setPassword(password);
            httpClient.setConnectionRequestTimeOut(connectionRequestTimeOut);
            httpClient.setConnectionTimeOut(connectionTimeOut);
            httpClient.setSocketTimeOut(socketTimeOut);
            httpClient.setMaxConnectionsPerRoute(maxConnectionsPerRoute);
            httpClient.setMaxTotalConnection(maxTotalConnection);
            httpClient.setRetryPolicy(retryPolicy);
            httpClient.setSslMode(sslMode);
            httpClient.setIdleTimeout(idleTimeout);
            httpClient.updateDefaultValue();
            return httpClient;
        }
    }
}
