/*
 * Holds fixed strings for reaching the indexer service and its OAuth2 token and management
 * endpoints: a path for the mounted credentials file, base URLs, an API version and
 * client-credentials values.
 */
package com.mirovio.neptune.azurevideoindexer.constant;

public class CredentialConstants {

    // SECRETS MOUNTING POINTS
    public static final String AZURE_VIDEO_INDEXER_SECRET = "/opt/external_credentials/avi.auth.properties";

    public static final String CONF_VALUE_DEFAULT_BASEURL = "https://api.videoindexer.ai";
    public static final String CONF_VALUE_DEFAULT_API_VERSION = "2022-08-01";
    public static final String MS_OAUTH2_BASH_URL = "https://login.microsoftonline.com";
    public static final String MS_OAUTH2_SCOPE = "https://management.azure.com/.default";
    public static final String MS_OAUTH2_GRANT_TYPE = "client_credentials";
    public static final String MS_ARM_BASE_URL = "https://management.azure.com";

    /**
     * The private constructor keeps the class from being instantiated, so its members are only
     * used statically.
     */
    private CredentialConstants() {

    }

}
