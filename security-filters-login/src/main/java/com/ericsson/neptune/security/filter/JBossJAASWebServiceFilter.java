package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Security filter for web services. Requests carrying Basic authentication, or a client certificate fingerprint
 * together with a Neptune principal, are logged in through the container's JAAS login using the Neptune principal
 * set as a request attribute.
 */
public class JBossJAASWebServiceFilter extends BaseSecurityFilter {

    /**
     * Request attribute the principal is read from; whoever sets it must use this exact name.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    /**
     * Logs the start of the filter initialization.
     */
    @Override
    public void loadConfiguration(final FilterConfig filterConfig) throws ServletException {
        logger.info("init started...");
    }

    /**
     * <p>
     * Logs the user in with the Neptune principal's user name and token if the request uses Basic authentication or a
     * client certificate and no user is logged in yet, then continues with the filter chain.
     * </p>
     * 
     * @param request
     *            , the http servlet request
     * @param response
     *            , the http servlet response to be used
     * @param filterChain
     *            , the filter chain
     * 
     * @throws IOException
     *             if there is any error in io in the filter chain
     * @throws ServletException
     *             if the principal is missing, the login fails, or there is any error in servlet
     */
    @Override
    public void applyFilter(final HttpServletRequest request, final HttpServletResponse response,
            final FilterChain filterChain) throws IOException, ServletException {

        String authorizationHeader = request.getHeader("Authorization");

        // Login is attempted for a Basic header, or for a fingerprint header with a principal
        // present; all other requests pass through unauthenticated.
        if ((authorizationHeader != null && authorizationHeader.startsWith("Basic"))
                || (request.getHeader("X-SSL-Client-FINGERPRINT") != null && request
                        .getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) != null)) {

            NeptunePrincipal neptunePrincipal = (NeptunePrincipal) request
                    .getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
            // A Basic header without a principal attribute is rejected, so login never uses
            // credentials from the header itself.
            if (neptunePrincipal == null) {
                logger.debug("Could not get Neptune Principal from Session. Basic Authentication is not allowed from a remote component.");
                throw new AuthenticationException("Invalid user credentials");
            }
            // A null token becomes an empty password, so login always receives a non-null
            // password.
            String password = (neptunePrincipal.getToken() != null) ? neptunePrincipal.getToken() : "";
            try {
                logger.debug("Calling Neptune Login module");
                // Login runs only when no caller identity exists yet, because
                // HttpServletRequest.login throws a ServletException if one is already
                // established.
                if (request.getUserPrincipal() == null) {
                    request.login(neptunePrincipal.getUserName(), password);
                }
            } catch (ServletException e) {
                // The cause is only logged; the caller sees the same generic message as for a
                // missing principal.
                logger.error("HttpRequest login failed!", e);
                throw new AuthenticationException("Invalid user credentials");
            }
        }
        logger.debug("Continuing with rest of the filters in the filter chain");
        filterChain.doFilter(request, response);

    }
}
