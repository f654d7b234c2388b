package com.mirovio.neptune.common.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncodeDecodeHelper {

    /**
     * @return the Base64 form of user:password for a Basic authorization header
     */
    public String encodeBasicAuth(String userName, String password) {
        return Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
