package com.mirovio.neptune.azurevideoindexer.model.config;

import com.mirovio.neptune.azurevideoindexer.constant.CredentialConstants;
import com.mirovio.neptune.azurevideoindexer.model.token.AccountType;

/**
 * AVI credentials as read from the credentials properties file; each key of the file is the name
 * of a field here. Trial accounts use the subscription key, unlimited ones the ARM fields
 * (subscription, resource group, account name, API version) and the app registration (tenant,
 * client id and secret).
 */
public class AviAuthInfo {
    private String baseUrl = CredentialConstants.CONF_VALUE_DEFAULT_BASEURL;
    private String location;
    private String accountId;
    private String subscriptionKey;
    private AccountType type;
    private String subscriptionId;
    private String resourceGroupName;
    private String accountName;
    private String apiVersion = CredentialConstants.CONF_VALUE_DEFAULT_API_VERSION;
    private String tenantId;
    private String clientId;
    private String clientSecret;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSubscriptionKey() {
        return subscriptionKey;
    }

    public AccountType getType() {
        return type;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getResourceGroupName() {
        return resourceGroupName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
