/*
 * Authenticates web-service requests for the rest of the filter chain. applyFilter first reuses a
 * principal already on the request when the client-certificate fingerprint header is present.
 * Otherwise it reads the Authorization header and sends Basic credentials to doBasic and Bearer
 * tokens to doBearer, which checks the token with the provider client. The resulting principal
 * goes into a request attribute before the chain continues. Each rejection goes through
 * doError401, which throws an unchecked AuthenticationException, so no rejected request reaches
 * the chain.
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

public class WebServicesAuthenticationFilter extends BaseSecurityFilter {

    /**
     * The same key string is read by the authorization and OAuth filters, so the principal stored
     * here is the one they find.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";
    protected static final String NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL = "neptune_sso_oauth2_provider_validate_url";

    protected String providerValidateUrl;
    protected AuthProviderClient providerClient;

    /**
     * @param header {@link String}
     * @param nsp {@link NeptunePrincipal }
     * @return {@link NeptunePrincipal }
     */
    private NeptunePrincipal doBasic(String header, NeptunePrincipal nsp) {
        try {
            // Skips the six characters of "Basic ". Any decoding or parsing exception is caught
            // below and turned into a 401 by throwing from doError401.
            String base64Val = header.substring(6);
            String decodedVal = new String(Base64.decodeBase64(base64Val.getBytes()));

            // The split is at the first colon, so "user:pa:ss" gives username "user" and password
            // "pa:ss". With no colon, indexOf gives -1 and substring throws, which ends in the 401
            // path.
            int colonIndex = decodedVal.indexOf(':');
            String username = decodedVal.substring(0, colonIndex);
            String password = decodedVal.substring(colonIndex + 1);

            nsp = new NeptunePrincipal(username);
            // The password is kept as the principal's token without any check here.
            nsp.setToken(password);
        } catch (Exception ex) {
            logger.error("Error while doing Basic Authorization", ex);
            doError401();
        }
        return nsp;
    }

    /**
     * @param header {@link String}
     * @param principal {@link NeptunePrincipal }
     * @return {@link NeptunePrincipal }
     */
    private NeptunePrincipal doBearer(String header, NeptunePrincipal principal) {
        // "Bearer " is seven characters, so a header of length 7 or less carries no token.
        // doError401 throws, so the substring below never sees such a header.
        if (header.length() <= 7) {
            doError401("Invalid bearer token");
        }
        String accessToken = header.substring(7);

        // An invalid result throws from doError401, so the return null after it is never reached.
        TokenInfo tokenInfo = providerClient.validateToken(accessToken);
        if (!tokenInfo.isValid()) {
            logger.error("Invalid token found: " + tokenInfo);
            doError401("Invalid bearer token");
            return null;
        }
        logger.debug("Login succeeded at provider, caching user info");
        return new NeptunePrincipal(tokenInfo, accessToken);
    }

    @Override
    public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        /*
         * Use the principal set for a client certificate request if present, otherwise determine whether the
         * Authorization header is Basic or Bearer and validate it accordingly.
         */

        NeptunePrincipal nsp = null;
        // The fingerprint header alone is not enough: the principal attribute must already be set,
        // or the Authorization header is used.
        if (request.getHeader("X-SSL-Client-FINGERPRINT") != null) {
            if (request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) != null) {
                nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
            }
        }
        if (nsp == null) {
            String authHeader = request.getHeader("Authorization");
            logger.debug("authHeader present:" + (authHeader != null));
            if (authHeader == null || authHeader.isEmpty()) {
                String err = "Authorization header was absent. Could not proceed";
                logger.error(err);
                doError401(err);
                return;
            }
            // The prefix test is case-sensitive, so "basic ..." falls to the invalid-header
            // branch.
            if (authHeader.startsWith("Basic")) {
                nsp = doBasic(authHeader, nsp);

            } else if (authHeader.startsWith("Bearer")) {
                // Outside Neptune, bearer requests pass on untouched and no principal attribute is
                // set by this filter.
                if (!isNeptune) {
                    filterChain.doFilter(request, response);
                    return;
                }
                nsp = doBearer(authHeader, nsp);

            } else {
                String err = "Authorization header was invalid. Could not proceed";
                logger.error(err);
                doError401(err);
                return;
            }
        }

        /*
         * Keep the principal on the request for later use further down the filter chain.
         */

        request.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, nsp);

        filterChain.doFilter(request, response);
    }

    private void doError401() {
        doError401("Invalid user credentials");
    }

    /**
     * @param msg {@link String}
     */
    private void doError401(String msg) {
        throw new AuthenticationException(msg);
    }

    @Override
    public void loadConfiguration(FilterConfig config) throws ServletException {
        // The FilterConfig is not read; only a fresh provider client is created.
        providerClient = new AuthProviderClient();
    }

}
