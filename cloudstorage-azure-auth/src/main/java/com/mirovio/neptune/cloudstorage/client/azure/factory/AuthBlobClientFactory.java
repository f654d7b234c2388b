/*
 * Builds Azure Blob SDK clients for a container or for its whole account from an AzureBlobPath.
 * Both public methods set the endpoint and the given retry options, pass the builder through one
 * shared authorize step that attaches the credential named by AuthInfo, then build. Any
 * RuntimeException raised while building is wrapped in CloudStorageClientException carrying the
 * endpoint.
 */
package com.mirovio.neptune.cloudstorage.client.azure.factory;

import com.azure.core.client.traits.AzureNamedKeyCredentialTrait;
import com.azure.core.client.traits.AzureSasCredentialTrait;
import com.azure.core.client.traits.TokenCredentialTrait;
import com.azure.core.credential.AzureNamedKeyCredential;
import com.azure.core.credential.AzureSasCredential;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobContainerClientBuilder;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.common.policy.RequestRetryOptions;
import com.mirovio.neptune.cloudstorage.client.auth.AuthInfo;
import com.mirovio.neptune.cloudstorage.client.auth.AuthMethod;
import com.mirovio.neptune.cloudstorage.client.azure.AzureBlobPath;
import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;

import java.util.Map;

/**
 * Builds the SDK clients of a container or its account, signed in as the AuthInfo says. Without
 * an AuthInfo the client is anonymous, which reaches public containers only.
 */
public class AuthBlobClientFactory {

    /**
     * Only static methods are offered, so no instances are made.
     */
    private AuthBlobClientFactory() {
    }

    /**
     * The endpoint is the container URL taken straight from the path.
     */
    public static BlobContainerClient buildAuthBlobContainerClient(AzureBlobPath azureBlobPath, AuthInfo authInfo,
        RequestRetryOptions requestRetryOptions) {
        try {
            return authorize(new BlobContainerClientBuilder().endpoint(azureBlobPath.getContainerPath())
                .retryOptions(requestRetryOptions), azureBlobPath, authInfo).buildClient();
        } catch (RuntimeException e) {
            throw new CloudStorageClientException(
                String.format("Unable to build blob container client for %s", azureBlobPath.getContainerPath()), e);
        }
    }

    public static BlobServiceClient buildAuthBlobServiceClient(AzureBlobPath azureBlobPath, AuthInfo authInfo,
        RequestRetryOptions requestRetryOptions) {
        // The account URL is the container URL without its last segment.
        String containerPath = azureBlobPath.getContainerPath();
        String accountPath = containerPath.substring(0, containerPath.lastIndexOf('/'));
        try {
            return authorize(new BlobServiceClientBuilder().endpoint(accountPath).retryOptions(requestRetryOptions),
                azureBlobPath, authInfo).buildClient();
        } catch (RuntimeException e) {
            throw new CloudStorageClientException(
                String.format("Unable to build blob service client for %s", accountPath), e);
        }
    }

    /**
     * The intersection bound lets one method serve both builder types, since each implements all
     * three credential traits, and returning T keeps the builder chain typed.
     */
    private static <T extends TokenCredentialTrait<T> & AzureNamedKeyCredentialTrait<T> & AzureSasCredentialTrait<T>> T
        authorize(T builder, AzureBlobPath azureBlobPath, AuthInfo authInfo) {
        if (authInfo == null) {
            return builder;
        }
        // Values are cast to String, so a non-String value throws ClassCastException, and a null
        // map throws NullPointerException for the three known methods; callers wrap both.
        Map<String, Object> properties = authInfo.getAuthProperties();
        // The name lookup ignores case, so "azure_sas" matches; an unknown or null name gives null
        // and reaches the final throw.
        AuthMethod authMethod = AuthMethod.getAuthMethod(authInfo.getMethod());
        if (authMethod == AuthMethod.AZURE_SHARE_KEY) {
            // a shared key client is also what generateSas needs
            return builder.credential(
                new AzureNamedKeyCredential(azureBlobPath.getAccountName(), (String) properties.get("token1")));
        }
        if (authMethod == AuthMethod.AZURE_SAS) {
            // Only "token1" is used as the SAS; "token2" is not read here.
            return builder.credential(new AzureSasCredential((String) properties.get("token1")));
        }
        if (authMethod == AuthMethod.AZURE_AD) {
            return builder.credential(new ClientSecretCredentialBuilder()
                .tenantId((String) properties.get("tenantId"))
                .clientId((String) properties.get("clientId"))
                .clientSecret((String) properties.get("clientSecret"))
                .build());
        }
        // Reached only when the method name matched none of the three AuthMethod values.
        throw new CloudStorageClientException("Unsupported auth method " + authInfo.getMethod());
    }
}
