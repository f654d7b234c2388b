package com.mirovio.neptune.cloudstorage.client.azure;

import com.azure.storage.common.Utility;
import com.mirovio.neptune.cloudstorage.client.azure.exception.AzureBlobClientException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Breaks a blob URL down into account, container and blob. Account URLs carry the account in the
 * host (https://acct.blob.core.windows.net/container/blob); URLs whose host is an IP address or
 * localhost, as the emulator's are, carry it as the first path segment
 * (http://127.0.0.1:10000/acct/container/blob), as the Azure SDK reads them too.
 */
public class AzureBlobPathResolver {

    private static final Pattern IP_STYLE_HOST = Pattern.compile("^(\\d{1,3}(\\.\\d{1,3}){3}|\\[.*]|localhost)$");

    public AzureBlobPath resolve(String cloudFilePath) {
        URL url;
        try {
            url = new URL(cloudFilePath);
        } catch (MalformedURLException e) {
            throw new AzureBlobClientException(String.format("Invalid blob path %s", cloudFilePath), e);
        }
        boolean pathStyle = IP_STYLE_HOST.matcher(url.getHost()).matches();
        // e.g. "acct/media/a/b.mp4" (path style) or "media/a/b.mp4"
        String[] segments = url.getPath().replaceFirst("^/", "").split("/", pathStyle ? 3 : 2);
        String accountName = pathStyle ? segments[0] : url.getHost().split("\\.")[0];
        int containerIndex = pathStyle ? 1 : 0;
        if (segments.length <= containerIndex || segments[containerIndex].isEmpty()) {
            throw new AzureBlobClientException(String.format("No container in blob path %s", cloudFilePath));
        }
        String containerName = segments[containerIndex];
        String containerPath = url.getProtocol() + "://" + url.getAuthority() + (pathStyle ? "/" + accountName : "")
                + "/" + containerName;
        String blobPath = segments.length > containerIndex + 1 ? Utility.urlDecode(segments[containerIndex + 1]) : "";
        return new AzureBlobPath(cloudFilePath, accountName, containerName, containerPath, blobPath, url.getQuery());
    }
}
