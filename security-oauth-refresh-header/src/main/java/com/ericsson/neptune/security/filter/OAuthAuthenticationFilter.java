/*
 * Authenticates each browser request through an OAuth2 sign-in at the provider, using a principal
 * kept in the HTTP session. applyFilter takes the steps in a fixed order: logout, cookie-store
 * calls, the grant-code exchange on the portal page, a principal already in the session (refreshed
 * when expired), and finally an access token from the request, which is validated and stored as a
 * new principal. The settings read once in loadConfiguration are shared by every request thread.
 * Within one request, the login query builder leaves the new state in a request attribute, and the
 * redirect to login then copies it into a cookie; tryLoginWithGrantCode later checks the returned
 * state against that cookie.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.authprovider.TokenInfo;
import com.ericsson.neptune.security.filter.helper.CookieCacheManager;
import com.ericsson.neptune.security.util.EncodingUtils;
import com.ericsson.neptune.security.util.HttpURLUtil;
import com.ericsson.neptune.security.util.OAuth2Util;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Sample usage:
 *
 * Add the required filter to filter access to a web apps resources in the web.xml, like:
 *
 * <pre>
 * {@code
 *  <filter>
 *  <filter-name>AuthenticationFilter</filter-name>
 *  <filter-class>com.ericsson.neptune.security.filter.OAuthAuthenticationFilter
 *  </filter-class>
 * <init-param>
 * <param-name>neptune_sso_oauth2_client_id</param-name>
 * <param-value>your-client-id</param-value>
 * </init-param>
 * </filter
 *
 * <filter-mapping>
 *  <filter-name>AuthenticationFilter</filter-name>
 *  <url-pattern>/</url-pattern>
 * </filter-mapping>
 * }
 * </pre>
 *
 *
 *
 */
public class OAuthAuthenticationFilter extends BaseSecurityFilter {

    /**
     * Session key and default value for the component name.
     */
    public static final String SESSION_COMPONENT_NAME = "COMPONENT_NAME";
    /**
     * Used when the component_name init-param is absent. When componentName equals this value, a
     * successful token login redirects to the cleaned original URL instead of passing the request
     * down the chain.
     */
    public static final String DEFAULT_NEPTUNE_COMPONENT_NAME = "DEFAULT_NEPTUNE";

    /**
     * Init-param names read in loadConfiguration; the client id is required, the secret and
     * response type are optional.
     */
    protected static final String NEPTUNE_SSO_OAUTH2_CLIENT_ID = "neptune_sso_oauth2_client_id";
    protected static final String NEPTUNE_SSO_OAUTH2_CLIENT_SECRET = "neptune_sso_oauth2_client_secret";
    protected static final String NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE = "neptune_sso_oauth2_response_type";

    private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_TOKEN_TYPE = "token_type";
    private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_USERNAME = "username";
    private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_EXPIRES_IN = "expires_in";
    private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK = "bookmark";
    /**
     * Query parameters that a login leaves in the URL. They are stripped from the URL a user is
     * sent back to and from the callback URL packed into the state, so a token or code is not
     * carried into the next address. The static block below fills it once, with seven names.
     */
    private static final List<String> NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS = new ArrayList<>();

    private static final String OAUTH2_ACCESS_TOKEN = "access_token";
    private static final String OAUTH2_CLIENT_ID = "client_id";
    private static final String OAUTH2_AUTHORIZATION_CODE = "code";
    private static final String OAUTH2_CLIENT_SECRET = "client_secret";
    private static final String OAUTH2_REDIRECT_URI = "redirect_uri";
    private static final String OAUTH2_GRANT_TYPE = "grant_type";
    private static final String OAUTH2_RESPONSE_TYPE = "response_type";
    private static final String OAUTH2_SCOPE = "scope";
    private static final String OAUTH2_STATE = "state";
    /**
     * Also the request-attribute key that carries the freshly built state from
     * buildOAuth2LoginQueryString to redirectUserToProviderLogin within one request.
     */
    private static final String OAUTH2_STATE_COOKIE = "neptune_sso_oauth2_state";

    static {
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(OAUTH2_ACCESS_TOKEN);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_TOKEN_TYPE);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(OAUTH2_AUTHORIZATION_CODE);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_USERNAME);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(OAUTH2_STATE);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_EXPIRES_IN);
        NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(OAUTH2_CLIENT_ID);
    }

    /**
     * Appended to the request's base URL when the configured token endpoint is not a valid URL; it
     * is also the path of the default endpoint below.
     */
    private static final String OAUTH2_TOKEN_ENDPOINT = "/provider/oauth/token";
    /**
     * The exact request URI where a grant code is exchanged. The same base URL plus this path is
     * sent as redirect_uri in both the login query and the token request, so the two values match.
     */
    private static final String CMS_PORTAL_PAGE = "/portal/";

    private static final String URL_SEPARATOR = "/";
    private static final String QUERY_MARK_SIGN = "?";
    private static final String UTF8_ENCODING = StandardCharsets.UTF_8.name();
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    private static final String DEFAULT_RESPONSE_TYPE = "code";
    private static final String DEFAULT_OAUTH2_SCOPE = "read+write";
    private static final String DEFAULT_OAUTH2_GRANT_TYPE = "authorization_code";
    private static final String DEFAULT_PROVIDER_TOKEN_ENDPOINT_URL = "https://app:8443" + OAUTH2_TOKEN_ENDPOINT;

    /**
     * Set once in loadConfiguration and afterwards only read, by every request thread.
     */
    protected String clientId, clientSecret;
    protected String providerLoginUri, providerLogoutUri, providerTokenEndpointUrl, providerRefreshTokenUrl;
    protected String responseType;
    protected CookieCacheManager cookieCacheManager;
    protected String componentName;
    protected AuthProviderClient providerClient;

    @Override
    public void loadConfiguration(FilterConfig config) throws ServletException {
        logger.info("init started...");

        // May stay null; the token request sends an empty string in that case.
        clientSecret = config.getInitParameter(NEPTUNE_SSO_OAUTH2_CLIENT_SECRET);
        // A blank or missing response type falls back to "code".
        responseType = (StringUtils.isBlank(config.getInitParameter(NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE)))
                ? DEFAULT_RESPONSE_TYPE : config.getInitParameter(NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE);
        clientId = config.getInitParameter(NEPTUNE_SSO_OAUTH2_CLIENT_ID);
        // Optional.orElse means componentName is never null after this line, so the later null
        // checks here and in the session update always yield componentName itself.
        componentName = Optional.ofNullable(config.getInitParameter("component_name"))
                .orElse(OAuthAuthenticationFilter.DEFAULT_NEPTUNE_COMPONENT_NAME);
        /*
         * read required parameter from provider URL properties
         */
        providerLoginUri = providerUrls.getProperty("neptune_sso_oauth2_provider_login_url");

        // Both the client id and the login URL are required; the ServletException thrown from init
        // keeps the container from putting this filter in service.
        if (StringUtils.isBlank(clientId) || StringUtils.isBlank(providerLoginUri)) {
            logger.error("SSO Integration can not work properly. Either a " + NEPTUNE_SSO_OAUTH2_CLIENT_ID
                    + " is not provided or " + "neptune_sso_oauth2_provider_login_url is not provided");
            throw new ServletException("SSO Integration can not work properly. Either a "
                    + NEPTUNE_SSO_OAUTH2_CLIENT_ID + " is not provided or " + "neptune_sso_oauth2_provider_login_url "
                    + "is not provided");

        }

        /*
         * read optional oauth2 provider logout url, fill default value if not set
         */
        providerLogoutUri = providerUrls.getProperty("neptune_sso_oauth2_provider_logout_url");
        // The default logout path is relative, so buildProviderLoginOrLogoutURL prefixes it with
        // the request's base URL.
        if (StringUtils.isBlank(providerLogoutUri)) {
            providerLogoutUri = "/provider/logout";
            logger.debug("neptune_sso_oauth2_provider_logout_url is not set. " + "Using default value: "
                    + providerLogoutUri);
        }

        providerRefreshTokenUrl = providerUrls.getProperty("neptune_sso_oauth2_provider_refreshtoken_url");
        if (StringUtils.isBlank(providerRefreshTokenUrl)) {
            providerRefreshTokenUrl = "https://app:8443/provider/refreshtoken";
            logger.debug("neptune_sso_oauth2_provider_refreshtoken_url is not set. " + "Using default value: "
                    + providerRefreshTokenUrl);
        }

        // Properties.getProperty with a default: a missing key gives the token endpoint on host
        // app, port 8443.
        providerTokenEndpointUrl = providerUrls.getProperty("neptune_sso_token_endpoint_url",
                DEFAULT_PROVIDER_TOKEN_ENDPOINT_URL);
        // One client serves every refresh and validation call and is shared with the cookie cache
        // manager; the grant-code exchange builds its own.
        providerClient = new AuthProviderClient();
        // The users web service URL is null when isNeptune is true, since isNeptune is derived
        // from that same property being absent.
        cookieCacheManager = new CookieCacheManager(providerClient, isNeptune,
                providerUrls.getProperty("neptune_sso_webservice_url"),
                (componentName == null) ? DEFAULT_NEPTUNE_COMPONENT_NAME : componentName);

        logger.info("SSO Integration configured with neptune_sso_oauth2_provider_login_url of " + providerLoginUri
                + " neptune_sso_oauth2_client_id of " + clientId + " neptune_sso_oauth2_provider_refreshtoken_url "
                + providerRefreshTokenUrl + " neptune_sso_oauth2_provider_logout_url " + providerLogoutUri);

    }

    @Override
    public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        logger.debug("Neptune OAuth SSO Filter interrupting the request");
        // getSession() creates a session when none exists, so every request that reaches the steps
        // below has one.
        HttpSession session = request.getSession();

        // Logout is checked first, before any principal or token, and the request is still passed
        // down the chain afterwards.
        if (isLogoutRequested(request)) {
            logoutSSOUser(request, response);
            filterChain.doFilter(request, response);
            return;
        }

        // Do not continue if this is a store cookie call..
        if (cookieCacheManager.storeCookieInCache(request)) {
            logger.debug("do not continue if this is a store cookie call..");
            return;
        }
        updateAddressInfoInSession(request, session);
        // A grant-code request has code but no access_token; a URL carrying both is the redirect
        // back after an exchange and is handled below as a token login.
        boolean isGrantCodeRequest = (Objects.nonNull(request.getParameter(OAUTH2_AUTHORIZATION_CODE))
                && Objects.isNull(request.getParameter(OAUTH2_ACCESS_TOKEN)));

        // /portal user-case
        if (isGrantCodeRequestForPortal(request, isGrantCodeRequest)) {
            tryLoginWithGrantCode(request, response);
            return;
        }

        // The request attribute is looked up before the session, and it is removed again when a
        // refresh fails.
        NeptunePrincipal principal = (NeptunePrincipal) Optional
                .ofNullable(request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL))
                .orElse(session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL));
        if (Objects.nonNull(principal)) {
            // User is already logged in
            logger.debug("Validating SSO Principal to Continue..");

            // A principal made without an expiry date never expires and goes straight on. An
            // expired one is refreshed: on success the new token sits in the request attribute,
            // and control falls through to validate it like a fresh login, which replaces the
            // session principal.
            if (principal.isExpired()) {
                logger.debug("Going to refresh token with provider");
                if (!refreshTokenWithProvider(request, response, principal.getToken())) {
                    // RefreshToke failed:token expired
                    logger.warn("RefreshToke failed: token expired.");
                    logger.debug("getRequestURI" + request.getRequestURI());
                    redirectUserToProviderLogin(request, response);
                    return;
                }
            } else {
                continueDoFilter(request, response, filterChain);
                return;
            }
        }
        // a refreshed token comes first
        String loginToken = (String) Optional.ofNullable(request.getAttribute(OAUTH2_ACCESS_TOKEN))
                .orElse(request.getParameter(OAUTH2_ACCESS_TOKEN));

        // Reached with no token after a principal was found only if a refresh succeeded with an
        // empty attribute, which the refresh code never does; in practice this branch is for users
        // not yet logged in.
        if (Strings.isNullOrEmpty(loginToken)) {
            logger.debug("User information not found in session or in request, "
                    + "user is not logged in yet, redirecting to provider login page");
            redirectUserToProviderLogin(request, response);
            return;
        }
        // Logging in
        TokenInfo tokenInfo = validateTokenWithProvider(loginToken);
        // The session principal is dropped. For the main web app, logoutSSOUser has already sent a
        // redirect to the provider logout, since the session exists here; every other component is
        // sent to the provider login.
        if (!tokenInfo.isValid()) {
            logger.info("Invalid token faild: " + tokenInfo.getError_message());
            logoutSSOUser(request, response);
            if (!isNeptune) {
                redirectUserToProviderLogin(request, response);
            }
            return;
        }

        logger.debug("Login succeeded at provider, caching user info");

        // update User information in session
        updatePrincipalAndComponentNameInSession(request, session, loginToken, tokenInfo);
        // Sent after the session holds the new principal.
        cookieCacheManager.sendCookieJsonToNeptune(request);

        /*
         * redirect if and only if the componentName is NEPTUNE.
         */
        if (DEFAULT_NEPTUNE_COMPONENT_NAME.equals(componentName)) {
            logger.debug(componentName);
            redirectUserToOriginalUrl(request, response);
        } else {
            continueDoFilter(request, response, filterChain);
        }
    }

    private void continueDoFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {

        logger.debug("Continuing with rest of the filters in the filter chain");
        filterChain.doFilter(request, response);
    }

    private boolean isGrantCodeRequestForPortal(HttpServletRequest request, boolean isGrantCodeRequest) {
        // An exact string comparison, so /portal without the trailing slash, or with a context
        // path in front, does not match.
        return (request.getRequestURI().equals(CMS_PORTAL_PAGE)) && isGrantCodeRequest;
    }

    private void updatePrincipalAndComponentNameInSession(HttpServletRequest request, HttpSession session,
            String loginToken, TokenInfo tokenInfo) {

        session.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, new NeptunePrincipal(tokenInfo, loginToken));

        String requestUrl = request.getRequestURL().toString();
        requestUrl = requestUrl.substring(0, requestUrl.length() - request.getRequestURI().length());
        session.setAttribute("REST_BASE_URL", requestUrl);
        session.setAttribute(SESSION_COMPONENT_NAME,
                (componentName == null) ? DEFAULT_NEPTUNE_COMPONENT_NAME : componentName);

    }

    /**
     * Runs on every request that gets this far. X-Forwarded-For is written only when the header is
     * present, so a value from an earlier request stays in the session when a later request lacks
     * it.
     */
    private void updateAddressInfoInSession(HttpServletRequest request, HttpSession session) {
        String clientIP = request.getHeader("X-Forwarded-For");
        String remoteAddr = request.getRemoteAddr();
        session.setAttribute("RemoteAddress", remoteAddr);
        if (clientIP != null) {
            session.setAttribute("X-Forwarded-For", clientIP);
        }
    }

    /**
     * Any exception while building is logged, and an empty string is returned in its place.
     */
    protected String buildProviderLoginUrl(HttpServletRequest request) {
        String providerLoginUrl = "";
        try {
            providerLoginUrl = buildProviderLoginOrLogoutURL(request, true);
        } catch (Exception e) {
            logger.error(e);
        }
        logger.debug("Provider login url is " + providerLoginUrl);
        return providerLoginUrl;
    }

    /**
     * Refreshes with the access_token query parameter when there is one, otherwise with the
     * principal's token. On success the new token goes into two response headers for the browser
     * client and into the request attribute for applyFilter. On failure, or when the new token is
     * empty, the attribute and the session principal are removed, so the next request starts a
     * login.
     */
    protected boolean refreshTokenWithProvider(HttpServletRequest request, HttpServletResponse response,
            String principalToken) {
        logger.debug("Going to refresh token with provider");
        String newToken;
        String token = request.getParameter(OAUTH2_ACCESS_TOKEN);

        if (token == null || token.trim().isEmpty()) {
            logger.debug("set PrincipalToken");
            token = principalToken;
        }

        logger.debug("refreshing access_token");

        try {
            newToken = providerClient.refreshToken(providerRefreshTokenUrl, token, request);
            if (!Strings.isNullOrEmpty(newToken)) {
                logger.debug("newToken received");
                response.setHeader("isRefreshToken", "yes");
                response.setHeader(OAUTH2_ACCESS_TOKEN, newToken);
                request.setAttribute(OAUTH2_ACCESS_TOKEN, newToken);
                return true;
            }

        } catch (Exception e) {
            logger.error(e);
        }

        request.removeAttribute(OAUTH2_ACCESS_TOKEN);

        if (request.getSession() != null) {
            request.getSession().removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        }
        request.removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

        return false;
    }

    protected String buildLogoutUrl(HttpServletRequest request) {
        String logoutUrl = "";
        try {
            logoutUrl = buildProviderLoginOrLogoutURL(request, false);
        } catch (Exception e) {
            logger.error(e);
        }
        logger.debug("Logout redirection URL is " + logoutUrl);
        return logoutUrl;
    }

    protected TokenInfo validateTokenWithProvider(String loginToken) {
        return providerClient.validateToken(loginToken);
    }

    /**
     * The state in the callback must equal the state cookie set when this browser was sent to log
     * in; only then is the code exchanged for a token at the provider.
     */
    private void tryLoginWithGrantCode(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String baseUrl = HttpURLUtil.buildBaseURL(request.getRequestURL().toString());
        if (null == baseUrl) {
            logger.error("Failed to build base url from servlet request");
            redirectUserToProviderLogin(request, response);
            return;
        }
        String state = request.getParameter(OAUTH2_STATE);
        // A blank state, a missing cookie or a mismatch sends the user to log in again, and that
        // redirect issues a new state.
        if (StringUtils.isBlank(state) || !state.equals(getIssuedState(request))) {
            logger.warn("State parameter was not issued to this browser, redirecting to provider login");
            redirectUserToProviderLogin(request, response);
            return;
        }
        AuthProviderClient client = new AuthProviderClient();

        String tokenUri = providerTokenEndpointUrl;
        if (!HttpURLUtil.isValidURL(providerTokenEndpointUrl)) {
            tokenUri = baseUrl + OAUTH2_TOKEN_ENDPOINT;
        }

        // redirect_uri is the same base URL plus /portal/ that the login query sent.
        Map<String, String> parameters = ImmutableMap.of("grant_type", DEFAULT_OAUTH2_GRANT_TYPE, "client_id",
                clientId, "code", request.getParameter(OAUTH2_AUTHORIZATION_CODE),
                "client_secret", StringUtils.defaultString(clientSecret), "redirect_uri", baseUrl + CMS_PORTAL_PAGE);

        Map<String, Object> accessTokenInfo = client.requestAccessToken(tokenUri, parameters);
        // A provider answer without access_token counts as a failed exchange and starts a new
        // login.
        if (accessTokenInfo.containsKey(OAUTH2_ACCESS_TOKEN)) {
            String accessToken = (String) accessTokenInfo.get(OAUTH2_ACCESS_TOKEN);

            logger.debug("accessToken received");
            String defaultRedirectUrl = baseUrl + CMS_PORTAL_PAGE;
            String originalRequestUrl = defaultRedirectUrl;
            // The state is never blank at this point because of the check above, so the callback
            // URL is always taken from it, with the portal page passed as the fallback.
            if (StringUtils.isNotBlank(request.getParameter(OAUTH2_STATE))) {
                String encodedStateParam = request.getParameter(OAUTH2_STATE);
                originalRequestUrl = OAuth2Util.getCallbackURLFromStateParameter(encodedStateParam,
                        defaultRedirectUrl);
            }

            // Putting the token on the original URL makes the next request take the token-login
            // path in applyFilter.
            String redirectUrl = HttpURLUtil.appendParameterToRequestUrl(originalRequestUrl,
                    OAUTH2_ACCESS_TOKEN, accessToken);
            if (Strings.isNullOrEmpty(redirectUrl)) {
                redirectUrl = String.format("%s?%s=%s", defaultRedirectUrl, OAUTH2_ACCESS_TOKEN, accessToken);
            }
            logger.debug("Access grant successfully, redirecting to " + originalRequestUrl);
            response.sendRedirect(redirectUrl);
        } else {
            logger.warn("Login failed: cannot issue access token.");
            redirectUserToProviderLogin(request, response);
        }
    }

    private void redirectUserToProviderLogin(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // This call must come first because it leaves the new state in the request attribute read
        // below; when the build fails the attribute may be missing, and the cookie then holds an
        // empty string.
        String redirectionUrl = buildProviderLoginUrl(request);
        logger.debug("redirectUserToProviderLogin:" + redirectionUrl);
        // the browser keeps the state of its login for the portal page, which the code comes back to
        Cookie stateCookie = new Cookie(OAUTH2_STATE_COOKIE,
                StringUtils.defaultString((String) request.getAttribute(OAUTH2_STATE_COOKIE)));
        // Path "/" lets the cookie reach /portal/ whatever path the login started from; HttpOnly
        // keeps it away from page scripts.
        stateCookie.setPath(URL_SEPARATOR);
        stateCookie.setHttpOnly(true);
        response.addCookie(stateCookie);
        response.sendRedirect(redirectionUrl);
    }

    /**
     * @return the state of the login this browser was sent to, null if none
     */
    private String getIssuedState(HttpServletRequest request) {
        // The first cookie with the state name is the one used.
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (OAUTH2_STATE_COOKIE.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the request URL with its query minus the login parameters and the bookmark; the
     * bookmark becomes the fragment. For example, /app/p?access_token=T&x=1&bookmark=tab2 becomes
     * /app/p?x=1#tab2.
     */
    private void redirectUserToOriginalUrl(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        String requestUrl = request.getRequestURL().toString();
        StringBuilder redirectUrlBuilder = new StringBuilder();
        redirectUrlBuilder.append(requestUrl);

        String hashLocation = "";
        if (StringUtils.isNotBlank(request.getParameter(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK))) {
            hashLocation = request.getParameter(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK);
        }

        Map<String, String> queryParamMap = HttpURLUtil.parseQueryString(request.getQueryString());
        queryParamMap.keySet().removeAll(NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS);
        queryParamMap.keySet().remove(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK);
        // With no parameters left, no "?" is added.
        if (!queryParamMap.isEmpty()) {
            redirectUrlBuilder.append(QUERY_MARK_SIGN).append(HttpURLUtil.buildQueryString(queryParamMap));
        }

        if (StringUtils.isNotBlank(hashLocation)) {
            redirectUrlBuilder.append("#").append(hashLocation);
        }

        logger.debug("Redirect to " + redirectUrlBuilder.toString());
        response.sendRedirect(redirectUrlBuilder.toString());
    }

    private void logoutSSOUser(HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.debug("Going to log out user from provider");
        // getSession(false): without a session there is nothing to clear, and no redirect is sent.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return;
        }
        // The logout request is sent before the principal is removed, because it needs the
        // principal's token.
        if (isNeptune) {
            NeptunePrincipal principal = (NeptunePrincipal) session
                    .getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
            if (principal != null) {
                cookieCacheManager.sendLogoutRequest(principal.getToken(), session);
            }
        }
        session.removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

        if (isNeptune) {
            response.sendRedirect(buildLogoutUrl(request));
        }
    }

    /**
     * The provider login/logout url can either be relative or absolute. If the path is relative then the login/logout
     * url will be prefixed with the base url of the request. If it is absolute, then url will be fixed and will be
     * returned as it is.
     *
     * @params request, isLogin boolean
     * @return providerLogInOutUrl
     */

    private String buildProviderLoginOrLogoutURL(HttpServletRequest request, boolean isLogin) {
        // The original URL keeps its query minus the login parameters; it becomes the callback
        // packed into the state.
        StringBuilder originalRequestUrlBuilder = new StringBuilder(request.getRequestURL().toString());
        Map<String, String> queryParamMap = HttpURLUtil.parseQueryString(request.getQueryString());
        logger.debug("original request url path is: " + originalRequestUrlBuilder + " and query params are: "
                + queryParamMap);
        if (!queryParamMap.isEmpty()) {
            queryParamMap.keySet().removeAll(NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS);
            originalRequestUrlBuilder.append(QUERY_MARK_SIGN).append(HttpURLUtil.buildQueryString(queryParamMap));
        }
        StringBuilder logInOutUrlBuilder = new StringBuilder(32);

        /*
         * Default login with grant code
         */
        String providerLogInOutUri = isLogin ? providerLoginUri : providerLogoutUri;
        if (!HttpURLUtil.isAbsoluteURL(providerLogInOutUri)) {
            logger.debug("Relative Login/Logout Uri is : " + providerLogInOutUri);
            logInOutUrlBuilder.append(HttpURLUtil.buildBaseURL(request.getRequestURL().toString()));
            if (!providerLogInOutUri.startsWith(URL_SEPARATOR)) {
                logInOutUrlBuilder.append(URL_SEPARATOR);
            }
        }
        logInOutUrlBuilder.append(providerLogInOutUri);
        // The OAuth2 query is added for logout as well as login, so building a logout URL also
        // sets a new state attribute.
        String queryStr = buildOAuth2LoginQueryString(request, originalRequestUrlBuilder.toString());
        if (StringUtils.isNotBlank(queryStr)) {
            logInOutUrlBuilder.append(QUERY_MARK_SIGN).append(queryStr);
        }
        return logInOutUrlBuilder.toString();
    }

    /**
     * Build query string for OAuth2 login, including client_id, redirect_uri,
     * response_type, scope and state.
     */
    private String buildOAuth2LoginQueryString(HttpServletRequest request, String originalRequestUrl) {
        logger.debug("full original request url: " + originalRequestUrl);
        // The base URL of the original request plus /portal/ is where the provider sends the grant
        // code.
        String codeAuthUri = HttpURLUtil.buildBaseURL(originalRequestUrl) + CMS_PORTAL_PAGE;

        Map<String, String> optionalParamMap = Maps.newHashMap();
        if (StringUtils.isNotBlank(clientId)) {
            optionalParamMap.put(OAUTH2_CLIENT_ID, EncodingUtils.encodeURL(clientId, UTF8_ENCODING));
        }
        // A random value in [0, 1) from SecureRandom, combined with the callback URL, so each
        // login gets a state that cannot be predicted.
        String originalStateParam = Double.toString(new SecureRandom().nextDouble());
        String state = OAuth2Util.encodeStateWithCallbackURL(originalStateParam, originalRequestUrl);
        // Stored for redirectUserToProviderLogin, which copies it into the state cookie.
        request.setAttribute(OAUTH2_STATE_COOKIE, state);
        // ImmutableMap.Builder would reject a duplicate key, and the optional map only ever holds
        // client_id, so none of these keys clash.
        Map<String, String> oauth2LoginParamMap = ImmutableMap.<String, String>builder().putAll(optionalParamMap)
                .put(OAUTH2_REDIRECT_URI, EncodingUtils.encodeURL(codeAuthUri, UTF8_ENCODING))
                .put(OAUTH2_RESPONSE_TYPE, DEFAULT_RESPONSE_TYPE)
                .put(OAUTH2_SCOPE, DEFAULT_OAUTH2_SCOPE)
                .put(OAUTH2_STATE, state)
                .build();
        return HttpURLUtil.buildQueryString(oauth2LoginParamMap);
    }

}
