package com.ericsson.neptune.security.util;

import java.io.File;

/**
 * The certificate of the CA that signs the access tokens: conf/jwt/ca.crt (PEM or DER) under the product install
 * directory.
 */
public class JwtKeyFile {

    private static final String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
    private static final String KEY_FILE = "conf/jwt/ca.crt";

    private final File file = new File(System.getProperty(INSTALL_FOLDER_PROPERTY), KEY_FILE);

    public File getFile() {
        return file;
    }
}
