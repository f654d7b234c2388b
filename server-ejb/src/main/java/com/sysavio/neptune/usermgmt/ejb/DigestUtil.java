package com.sysavio.neptune.usermgmt.ejb;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests passwords as they are stored in CMS_USER.PASSWORD: the lowercase hex of the digest, as the REST
 * authorization module compares them.
 */
final class DigestUtil {

    private DigestUtil() {
    }

    static String digest(String value, String algorithm) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
