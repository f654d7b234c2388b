/*
 * Authenticates REST requests and stores the resulting NeptunePrincipal as a request attribute
 * before continuing the filter chain. applyFilter reuses a principal already on the request when a
 * client fingerprint header is present; otherwise it sends Basic headers to doBasic and Bearer
 * headers to doBearer. Bearer checks need the AuthProviderClient and refresh URL that
 * loadConfiguration sets up first. Credential failures throw AuthenticationException through
 * doError401, while provider server errors send a 500 and stop the chain.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.authprovider.TokenInfo;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

/**
 * Filter for authenticating rest requests using Basic or Bearer auth
 */

public class WebServicesAuthenticationFilter extends BaseSecurityFilter {

    /**
     * The same attribute is both read, to pick up a principal set earlier, and written after
     * authentication.
     */
    private final static String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    protected static final String NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL = "neptune_sso_oauth2_provider_validate_url";
    protected static final String DEFAULT_PROVIDER_REFRESH_TOKEN_URL = "https://app:8443/provider/refreshtoken";

    protected String providerValidateUrl;
    protected String providerRefreshUrl;
    protected AuthProviderClient providerClient;

    private NeptunePrincipal doBasic(String header, NeptunePrincipal nsp) {
        try {
            // Authorization: Basic base64credentials
            String base64Val = header.substring(6);
            // dXNlcm5hbWU6cGFzc3dvcmQ=
            String decodedVal = new String(Base64.decodeBase64(base64Val.getBytes()));
            // username:password
            int colonIndex = decodedVal.indexOf(':');
            // Splits at the first colon, so "a:b:c" gives user "a" and password "b:c"; with no
            // colon indexOf is -1, substring throws, and the catch turns that into a 401.
            String username = decodedVal.substring(0, colonIndex);
            String password = decodedVal.substring(colonIndex + 1);
            nsp = new NeptunePrincipal(username);
            nsp.setToken(password);
        } catch (Exception ex) {
            logger.warn("Invalid Basic Authorization header", ex);
            // doError401 throws, so the exception leaves this method from inside the catch.
            doError401();
        }
        return nsp;
    }

    private NeptunePrincipal doBearer(String header, HttpServletRequest request, HttpServletResponse response, NeptunePrincipal nsp) throws IOException {
        // Seven characters is the length of "Bearer "; a header with nothing after it is rejected
        // before the substring.
        if (header.length() <= 7) {
            doError401("Invalid bearer token");
        }
        String accessToken = header.substring(7);
        // Validation and refresh are delegated to the provider client, which gets the request, the
        // response and the cached refresh URL.
        TokenInfo tokenInfo = providerClient.validateAndRefreshToken(request, response, accessToken, providerRefreshUrl);

        if (tokenInfo.isServerError()) {
            logger.error("Internal server error, could not proceed. Please check previous exception.");
            // The 500 is written here; returning null makes applyFilter stop without calling the
            // chain.
            doError500(response);
            return null;
        }

        if (!tokenInfo.isValid()) {
            logger.error("Invalid token found: " + tokenInfo);
            doError401("Invalid bearer token");
            return null;
        }

        logger.debug("Login succeeded at provider, caching user info");
        // Uses the access token from the returned TokenInfo, not the header value.
        return new NeptunePrincipal(tokenInfo, tokenInfo.getAccessToken());
    }

    @Override
    public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {

        NeptunePrincipal nsp = null;

        // check for principal set by secure access control to validate oauth2 access token
        if (request.getHeader("X-SSL-Client-FINGERPRINT") != null && request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) != null) {
            nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        }

        if (nsp == null) {
            // get the http Authorization header to see if basic auth header was send in the request or not
            String authHeader = request.getHeader("Authorization");
            logger.debug("authHeader present:" + (authHeader != null));

            /**
             * if authorization header is absent
             *  - respond with 401
             */
            if (authHeader == null || authHeader.isEmpty()) {
                String err = "Authorization header was absent. Could not proceed";
                logger.error(err);
                doError401(err);
                return;
            }
            // Prefix matching is case-sensitive, so "basic ..." falls through to the
            // invalid-header branch.
            if (authHeader.startsWith("Basic")) {
                nsp = doBasic(authHeader, nsp);
            } else if (authHeader.startsWith("Bearer")) {
                nsp = doBearer(authHeader, request, response, nsp);
            } else {
                String err = "Authorization header was invalid. Could not proceed";
                logger.error(err);
                doError401(err);
                return;
            }
        }

        // Null here means doBearer already sent a 500, so the chain is not continued.
        if (nsp == null) {
            return;
        }

        logger.debug("Continuing with rest of the filters in the filter chain");
        request.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, nsp);
        filterChain.doFilter(request, response);
    }

    private void doError401() {
        doError401("Invalid user credentials");
    }

    private void doError500(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal server error");
    }

    /**
     * AuthenticationException is unchecked, so each 401 path ends processing by propagating out of
     * applyFilter.
     */
    private void doError401(String msg) {
        throw new AuthenticationException(msg);
    }

    @Override
    public void loadConfiguration(FilterConfig filterConfig) throws ServletException {
        // client used to validate and refresh the tokens
        providerClient = new AuthProviderClient();
        // providerUrls is inherited; the validate URL goes to the client, while the refresh URL is
        // kept here and passed on each bearer check.
        providerValidateUrl = providerUrls.getProperty(NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL);
        providerClient.setValidateUrl(providerValidateUrl);

        // Cache the refresh URL here to avoid repeated lookups on each request
        providerRefreshUrl = providerUrls.getProperty("neptune_sso_oauth2_provider_refreshtoken_url");
        if (isEmpty(providerRefreshUrl)) {
            logger.debug("neptune_sso_oauth2_provider_refreshtoken_url is not set. Set it to the default value: " + DEFAULT_PROVIDER_REFRESH_TOKEN_URL);
            providerRefreshUrl = DEFAULT_PROVIDER_REFRESH_TOKEN_URL;
        }
    }

    private boolean isEmpty(String str) {
        // Whitespace-only values count as empty, so a blank refresh URL also falls back to the
        // default.
        return str == null || str.trim().length() == 0;
    }
}
