package com.ericsson.neptune.security.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodingUtils {

    /**
     * @return the value encoded for a URL query in the given charset
     * @throws IllegalArgumentException when the charset is not supported
     */
    public static String encodeURL(String value, String charsetName) {
        try {
            return URLEncoder.encode(value, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
