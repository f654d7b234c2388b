/*
 * Opens JKS key stores using a password read from a separate file, and wraps security errors in
 * the checked ServiceException while letting file errors through as IOException.
 */
package com.mirovio.neptune.common.http.util;

import com.mirovio.neptune.common.http.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Loads the JKS key and trust stores whose password is kept in a file beside them.
 */
public final class SSLUtil {

    private SSLUtil() {
    }

    public static KeyStore getKeyStore(String jksPath, String passwordFilePath) throws IOException, ServiceException {
        // The stream is closed once loading ends, whether or not it succeeds; the store type is
        // always JKS.
        try (InputStream in = Files.newInputStream(Paths.get(jksPath))) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, getStorePassword(passwordFilePath).toCharArray());
            return keyStore;
        } catch (GeneralSecurityException e) {
            // Security errors, such as an unavailable store type or a bad certificate, are
            // wrapped, while I/O errors from reading either file reach the caller unchanged.
            throw new ServiceException(e);
        }
    }

    public static String getStorePassword(String passwordFilePath) throws IOException {
        // The whole file is the password, with surrounding whitespace trimmed, so a file holding
        // "pw" plus a newline gives "pw".
        return new String(Files.readAllBytes(Paths.get(passwordFilePath)), StandardCharsets.UTF_8).trim();
    }
}
