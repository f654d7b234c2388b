package com.mirovio.neptune.cloudstorage.client.azure;

/**
 * A blob URL broken down by AzureBlobPathResolver, e.g.
 * https://acct.blob.core.windows.net/media/a/b.mp4?sv=... or, for the emulator,
 * http://127.0.0.1:10000/acct/media/a/b.mp4.
 */
public class AzureBlobPath {

    private final String rawPath;
    private final String accountName;
    private final String containerName;
    private final String containerPath;
    private final String blobPath;
    private final String sasQueryString;

    public AzureBlobPath(String rawPath, String accountName, String containerName, String containerPath,
            String blobPath, String sasQueryString) {
        this.rawPath = rawPath;
        this.accountName = accountName;
        this.containerName = containerName;
        this.containerPath = containerPath;
        this.blobPath = blobPath;
        this.sasQueryString = sasQueryString;
    }

    /**
     * The URL as given, query included.
     */
    public String getRawPath() {
        return rawPath;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getContainerName() {
        return containerName;
    }

    /**
     * The URL of the container, e.g. https://acct.blob.core.windows.net/media.
     */
    public String getContainerPath() {
        return containerPath;
    }

    /**
     * The decoded blob name inside the container, e.g. "a/b.mp4"; "" for the container itself.
     * A trailing "/" is kept.
     */
    public String getBlobPath() {
        return blobPath;
    }

    /**
     * The query of the URL (a SAS token), or null when there is none.
     */
    public String getSasQueryString() {
        return sasQueryString;
    }
}
