/*
 * Loads the CA certificate from the key file's location on every call and returns its public key;
 * try-with-resources closes the stream even when parsing fails.
 */
package com.ericsson.neptune.security.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

public class JwtKeyUtil {

    /**
     * @return the public key of the CA certificate in the key file
     */
    public static PublicKey getPublicKeyFromCA(JwtKeyFile keyFile) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(keyFile.getFile())) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        }
    }
}
