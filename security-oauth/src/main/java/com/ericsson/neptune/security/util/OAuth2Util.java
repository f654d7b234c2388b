package com.ericsson.neptune.security.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The OAuth2 state parameter carries the URL that the user asked for, so the sign-in can lead back to it.
 */
public class OAuth2Util {

    private static final String SEPARATOR = "|";

    /**
     * @return the random state and the callback URL, as a value that needs no URL encoding
     */
    public static String encodeStateWithCallbackURL(String randomState, String callbackUrl) {
        String state = randomState + SEPARATOR + callbackUrl;
        return Base64.getUrlEncoder().withoutPadding().encodeToString(state.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the callback URL of the state, the default URL when the state holds none, null when it cannot be read
     */
    public static String getCallbackURLFromStateParameter(String encodedState, String defaultUrl) {
        try {
            String state = new String(Base64.getUrlDecoder().decode(encodedState), StandardCharsets.UTF_8);
            int separator = state.indexOf(SEPARATOR);
            return separator < 0 || separator == state.length() - 1 ? defaultUrl : state.substring(separator + 1);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
