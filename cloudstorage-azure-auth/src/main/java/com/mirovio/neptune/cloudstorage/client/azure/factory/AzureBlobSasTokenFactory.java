/*
 * Builds Azure SAS query strings for a single blob or a whole container, choosing how by the
 * method in the given AuthInfo: a pre-issued token read from its auth properties, a
 * user-delegation SAS signed with a key fetched through the BlobServiceClient, or a shared-key SAS
 * signed by the blob or container client itself. Both blob overloads only work out a permission
 * set and an expiry, then hand off to generateSas. The container method repeats the same three
 * branches inline against a BlobContainerClient. When none of the branches matches, the result is
 * the empty string. All members are static, and the class is never instantiated.
 */
package com.mirovio.neptune.cloudstorage.client.azure.factory;

import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.models.UserDelegationKey;
import com.azure.storage.blob.sas.BlobSasPermission;
import com.azure.storage.blob.sas.BlobServiceSasSignatureValues;
import com.azure.storage.common.sas.SasProtocol;
import com.mirovio.neptune.cloudstorage.client.auth.AuthInfo;
import com.mirovio.neptune.cloudstorage.client.auth.AuthMethod;
import com.mirovio.neptune.cloudstorage.client.azure.model.AzureBlobTokenProperties;

import java.time.OffsetDateTime;
import java.util.Objects;

public class AzureBlobSasTokenFactory {

    /**
     * Throwing here, rather than leaving the constructor merely private, also stops instantiation
     * through reflection.
     */
    private AzureBlobSasTokenFactory() {
        throw new IllegalStateException("sas factory class");
    }

    /**
     * Uses a fixed read, write and list permission set, with the expiry counted from the current
     * time; for example, an offset of 7 gives an expiry seven days after the call, while 0 or a
     * negative offset gives a token that is already at or past its expiry.
     */
    public static String generateBlobSasToken(AuthInfo authInfo, BlobClient blobClient,
        BlobServiceClient blobServiceClient, int sasExpiryOffsetInDays) {
        BlobSasPermission blobSasPermission =
            new BlobSasPermission().setReadPermission(true).setWritePermission(true).setListPermission(true);

        OffsetDateTime keyExpiry = OffsetDateTime.now().plusDays(sasExpiryOffsetInDays);

        return generateSas(authInfo, blobClient, blobServiceClient, blobSasPermission, keyExpiry);
    }


    /**
     * A null permission in the properties falls back to the same read, write and list default used
     * by the day-offset overload.
     */
    public static String generateBlobSasToken(AuthInfo authInfo, BlobClient blobClient,
        BlobServiceClient blobServiceClient, AzureBlobTokenProperties properties) {
        BlobSasPermission blobSasPermission = properties.getBlobSasPermission() != null ?
            properties.getBlobSasPermission() :
            new BlobSasPermission().setReadPermission(true).setWritePermission(true).setListPermission(true);

        // The expiry is passed through as given; unlike the permission, no default is applied
        // here.
        OffsetDateTime keyExpiry = properties.getKeyExpiry();

        return generateSas(authInfo, blobClient, blobServiceClient, blobSasPermission, keyExpiry);
    }


    /**
     * The three auth-method checks run one after another, and each one that matches overwrites
     * sasToken; with no match, the empty string set first is returned.
     */
    private static String generateSas(AuthInfo authInfo, BlobClient blobClient, BlobServiceClient blobServiceClient,
        BlobSasPermission blobSasPermission, OffsetDateTime keyExpiry) {
        String sasToken = "";
        if (AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_SAS) {
            // For AZURE_SAS the stored token is returned as it is, so the permission and expiry
            // arguments have no effect, and a non-String value under "token1" fails the cast.
            sasToken = (String) authInfo.getAuthProperties().get("token1");
        }
        if (AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_AD) {
            Objects.requireNonNull(blobServiceClient, "blob service client is required for generate sas by AAD");
            // A null start time makes the delegation key valid from now, and the SAS below uses
            // the same keyExpiry, so the token cannot outlive the key that signs it.
            UserDelegationKey userDelegationKey = blobServiceClient.getUserDelegationKey(null, keyExpiry);
            BlobServiceSasSignatureValues blobServiceSasSignatureValues =
                new BlobServiceSasSignatureValues(keyExpiry, blobSasPermission).setProtocol(SasProtocol.HTTPS_HTTP);
            sasToken = blobClient.generateUserDelegationSas(blobServiceSasSignatureValues, userDelegationKey);
        }
        if (AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_SHARE_KEY) {
            Objects.requireNonNull(blobClient, "blobclient is required for genereate sas shared key");
            BlobServiceSasSignatureValues
                blobServiceSasSignatureValues =
                new BlobServiceSasSignatureValues(keyExpiry, blobSasPermission)
                    .setProtocol(SasProtocol.HTTPS_HTTP);
            // Signs with the shared-key credential the blob client was built with; the Azure SDK
            // throws if the client has no such credential.
            sasToken = blobClient.generateSas(blobServiceSasSignatureValues);
        }

        return sasToken;
    }

    /**
     * Scopes the token to the container, so the read, write and list rights cover every blob in
     * it; the branch logic and defaults match generateSas, but it is written out again here for
     * the container client.
     */
    public static String generateContainerSasToken(AuthInfo authInfo, BlobContainerClient blobContainerClient,
        BlobServiceClient blobServiceClient, int sasExpiryOffsetInDays) {
        String sasToken = "";

        BlobSasPermission blobSasPermission =
            new BlobSasPermission().setReadPermission(true).setWritePermission(true).setListPermission(true);

        OffsetDateTime keyExpiry = OffsetDateTime.now().plusDays(sasExpiryOffsetInDays);

        if (AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_SAS) {
            sasToken = (String) authInfo.getAuthProperties().get("token1");
        }
        if (AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_AD) {
            Objects.requireNonNull(blobServiceClient, "blob service client is required for genereate sas by AAD");
            UserDelegationKey userDelegationKey = blobServiceClient.getUserDelegationKey(null, keyExpiry);
            BlobServiceSasSignatureValues blobServiceSasSignatureValues =
                new BlobServiceSasSignatureValues(keyExpiry, blobSasPermission).setProtocol(SasProtocol.HTTPS_HTTP);
            sasToken = blobContainerClient.generateUserDelegationSas(blobServiceSasSignatureValues, userDelegationKey);
        }
        if (AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_SHARE_KEY) {
            Objects.requireNonNull(blobContainerClient, "blobclient is required for genereate sas shared key");
            BlobServiceSasSignatureValues
                blobServiceSasSignatureValues =
                new BlobServiceSasSignatureValues(keyExpiry,
                    blobSasPermission).setProtocol(SasProtocol.HTTPS_HTTP);
            sasToken = blobContainerClient.generateSas(blobServiceSasSignatureValues);
        }

        return sasToken;
    }

}
