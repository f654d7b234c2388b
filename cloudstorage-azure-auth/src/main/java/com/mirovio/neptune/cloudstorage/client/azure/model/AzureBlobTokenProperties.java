/*
 * Mutable holder for the expiry and permission used by the properties-based generateBlobSasToken.
 * A null permission there falls back to read, write and list. The expiry is taken as given, so
 * when the no-argument constructor is used, setKeyExpiry must be called before a token is
 * generated.
 */
package com.mirovio.neptune.cloudstorage.client.azure.model;

import com.azure.storage.blob.sas.BlobSasPermission;

import java.time.OffsetDateTime;

public class AzureBlobTokenProperties {
    private OffsetDateTime keyExpiry;
    private BlobSasPermission blobSasPermission;

    public AzureBlobTokenProperties() {
    }

    public AzureBlobTokenProperties(OffsetDateTime dateTime, BlobSasPermission permission) {
        this.keyExpiry = dateTime;
        this.blobSasPermission = permission;
    }

    public OffsetDateTime getKeyExpiry() {
        return keyExpiry;
    }

    public void setKeyExpiry(OffsetDateTime keyExpiry) {
        this.keyExpiry = keyExpiry;
    }

    public BlobSasPermission getBlobSasPermission() {
        return blobSasPermission;
    }

    public void setBlobSasPermission(BlobSasPermission blobSasPermission) {
        this.blobSasPermission = blobSasPermission;
    }


}
