package com.mirovio.neptune.cloudstorage.client.auth;

import java.util.Map;
import java.util.Objects;

/**
 * The content of one auth info file, e.g.
 * {"method": "AZURE_SHARE_KEY", "authProperties": {"token1": "<account key>"}}. Two infos are equal
 * when their content is, so an unchanged file is not reported as updated.
 */
public class AuthInfo {
    private String method;
    private Map<String, Object> authProperties;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getAuthProperties() {
        return authProperties;
    }

    public void setAuthProperties(Map<String, Object> authProperties) {
        this.authProperties = authProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AuthInfo)) {
            return false;
        }
        AuthInfo authInfo = (AuthInfo) o;
        return Objects.equals(method, authInfo.method) && Objects.equals(authProperties, authInfo.authProperties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, authProperties);
    }
}
