package com.mirovio.neptune.cloudstorage.client.auth;

/**
 * How a storage account or container is signed in to, named by the "method" of an auth info file.
 */
public enum AuthMethod {
    /**
     * Pre-issued SAS tokens, "token1" and "token2".
     */
    AZURE_SAS,
    /**
     * An Azure AD application, "tenantId", "clientId" and "clientSecret".
     */
    AZURE_AD,
    /**
     * The account's shared key, "token1".
     */
    AZURE_SHARE_KEY;

    /**
     * The method of the given name, in any case; null for an unknown name.
     */
    public static AuthMethod getAuthMethod(String method) {
        for (AuthMethod authMethod : values()) {
            if (authMethod.name().equalsIgnoreCase(method)) {
                return authMethod;
            }
        }
        return null;
    }
}
