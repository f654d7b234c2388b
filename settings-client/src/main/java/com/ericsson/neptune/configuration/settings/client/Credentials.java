package com.ericsson.neptune.configuration.settings.client;

/**
 * How a request to neptune authenticates: the client certificate, an OAuth2 token or Basic
 * credentials (already Base64 user:password).
 */
public class Credentials {

    private boolean useSSLCert;
    private String oAuth2Token;
    private String basicAuthCreds;

    public boolean isUseSSLCert() {
        return useSSLCert;
    }

    public void setUseSSLCert(boolean useSSLCert) {
        this.useSSLCert = useSSLCert;
    }

    public String getOAuth2Token() {
        return oAuth2Token;
    }

    public void setOAuth2Token(String oAuth2Token) {
        this.oAuth2Token = oAuth2Token;
    }

    public String getBasicAuthCreds() {
        return basicAuthCreds;
    }

    public void setBasicAuthCreds(String basicAuthCreds) {
        this.basicAuthCreds = basicAuthCreds;
    }
}
