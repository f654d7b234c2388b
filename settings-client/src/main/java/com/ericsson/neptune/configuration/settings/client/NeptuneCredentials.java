package com.ericsson.neptune.configuration.settings.client;

import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * Credentials for calls to neptune: the OAuth2 token a signed-in principal carries, or the Basic
 * credentials of this component, given by the system properties neptune_username and
 * neptune_password.
 */
public final class NeptuneCredentials {

    private static final Logger logger = Logger.getLogger(NeptuneCredentials.class);

    private static final String NEPTUNE_USERNAME = "neptune_username";

    private static final String NEPTUNE_PASSWORD = "neptune_password";

    private NeptuneCredentials() {
    }

    /**
     * @return the token of a principal that carries one (getToken() of the security module's
     *         principal, which this client does not depend on), else null
     */
    public static String getOAuth2Token(Principal principal) {
        try {
            Object token = principal.getClass().getMethod("getToken").invoke(principal);
            return token == null ? null : token.toString();
        } catch (ReflectiveOperationException e) {
            logger.debug("No token in principal " + principal.getName());
            return null;
        }
    }

    /**
     * @return Base64 of user:password, or null when no user is set
     */
    public static String getBasicAuthCreds() {
        String user = System.getProperty(NEPTUNE_USERNAME);
        if (user == null) {
            return null;
        }
        String creds = user + ":" + System.getProperty(NEPTUNE_PASSWORD, "");
        return Base64.getEncoder().encodeToString(creds.getBytes(StandardCharsets.UTF_8));
    }
}
