/*
 * Checks whether the principal stored on a servlet request holds every role named as a required
 * permission, and turns the result into a JAX-RS response builder. The caller's builder comes back
 * unchanged on success, or is replaced by a new error-status builder.
 */
package com.ericsson.neptune.security.util;

import com.ericsson.neptune.security.NeptunePrincipal;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

public class EndpointAuthorizationUtil {
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    // Returns FORBIDDEN without a principal or roles, UNAUTHORIZED when a required permission is missing
    // for the given request method, otherwise the builder passed in.
    public static ResponseBuilder authorizePermissions(HttpServletRequest httpRequest, ResponseBuilder builder, String requestMethod, String... permissions) {
        NeptunePrincipal nsp = (NeptunePrincipal) httpRequest.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

        if (nsp == null || nsp.getRoles() == null) {
            builder = Response.status(Response.Status.FORBIDDEN);
        } else {
            Set<String> roles = new HashSet<String>(nsp.getRoles());
            String method = httpRequest.getMethod();
            // HEAD is treated as GET, so a HEAD request is checked against the permissions given
            // for GET.
            if ("HEAD".equalsIgnoreCase(method)) {
                method = "GET";
            }
            // When the actual method differs from requestMethod, nothing is checked. For example,
            // a POST with requestMethod "GET" gets the caller's builder back.
            if (method != null && method.equalsIgnoreCase(requestMethod)) {
                // With no permissions passed, the builder stays unchanged.
                for (String permission : permissions) {
                    if (!roles.contains(permission)) {
                        builder = Response.status(Response.Status.UNAUTHORIZED);
                        break;
                    }
                }
            }
        }

        return builder;
    }

    public static ResponseBuilder authorizePermissionsGET(HttpServletRequest httpRequest, ResponseBuilder builder, String... permissions) {
        return authorizePermissions(httpRequest, builder, "GET", permissions);
    }
}
