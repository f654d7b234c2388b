/*
 * A read-only ICloudStorageClient that reaches each file by plain unauthenticated GET requests
 * sent through one CommonHttpClient. Downloads stream the body of a full GET. Size and
 * last-modified time come from the headers of a separate GET that asks only for bytes 0-1.
 * validateResponse checks each response that carries data and turns 404 and other rejected
 * responses into NonAuthenticatedHttpStorageException. Write, copy, move, delete, listing, getFile
 * and isClientQualified calls throw UnsupportedCloudOperationException. The only state the methods
 * share is the httpClient.
 */
package com.mirovio.neptune.cloudstorage.client.nonauthhttp;

import com.google.common.io.ByteStreams;
import com.mirovio.neptune.cloudstorage.client.FileOperationOptions;
import com.mirovio.neptune.cloudstorage.client.ICloudFile;
import com.mirovio.neptune.cloudstorage.client.ICloudStorageClient;
import com.mirovio.neptune.cloudstorage.client.TransferOptions;
import com.mirovio.neptune.cloudstorage.client.azure.model.AzureBlobTokenProperties;
import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;
import com.mirovio.neptune.cloudstorage.client.exception.UnsupportedCloudOperationException;
import com.mirovio.neptune.cloudstorage.client.nonauthhttp.exception.NonAuthenticatedHttpStorageException;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;

import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.mirovio.neptune.common.util.MD5Utils;
import com.mirovio.neptune.common.util.URLCodec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.DateUtils;
import org.apache.log4j.Logger;

public class NonAuthenticatedHttpStorageClient implements ICloudStorageClient {
    private final static Logger LOG = new TitleWoContextLogger(Logger.getLogger(NonAuthenticatedHttpStorageClient.class));
    /**
     * Every request goes through this client, and setHttpClient can replace it at any time.
     */
    private CommonHttpClient httpClient;

    /**
     * Constructor with empty parameters
     */
    public NonAuthenticatedHttpStorageClient() {
        this(new CommonHttpClient.CommonHttpClientBuilder());
    }

    /**
     * set http client
     */
    public void setHttpClient(CommonHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Constructor with <code>CommonHttpClientBuilder</code>
     */
    public NonAuthenticatedHttpStorageClient(CommonHttpClient.CommonHttpClientBuilder commonHttpClientBuilder) {
        // The idle timeout is applied to the caller's builder just before it is built.
        httpClient = commonHttpClientBuilder.idleTimeout(180000).build();
    }

    /**
     * get response header
     */
    private Map<String, String> getHeaders(String contentPath) {
        // Asking for only the first two bytes keeps this metadata request small. The response
        // still carries the file's headers.
        final Map<String, String> header = Collections.singletonMap("Range", "bytes=0-1");
        final com.mirovio.neptune.common.http.ResponseEntity responseEntity = httpClient.sendHttpRequest(contentPath, null, HttpMethod.GET, header);
        validateResponse(responseEntity, contentPath);
        final Map<String, String> headers = responseEntity.getResponseHeaders();
        // Header names are case-insensitive in HTTP, so a copy is used where "content-range" or
        // "Content-Range" both match later lookups.
        final Map<String, String> caseInsensitiveMap = new CaseInsensitiveMap();
        caseInsensitiveMap.putAll(headers);
        return caseInsensitiveMap;
    }

    /**
     * Get http response stream
     */
    private InputStream getContentAsInputStream(String contentPath) {
        // The stream is returned still open, so whoever receives it must close it.
        final com.mirovio.neptune.common.http.ResponseEntity responseEntity = httpClient.sendHttpRequestReturnInputStream(contentPath, null, HttpMethod.GET, null);
        validateResponse(responseEntity, contentPath);
        return responseEntity.getInputStream();
    }

    /**
     * validate response
     */
    private void validateResponse(com.mirovio.neptune.common.http.ResponseEntity responseEntity, String uri) {
        // 404 is tested first so a missing resource gets its own message. Every other rejection
        // from httpClient.validateResponse is reported with the generic message, still carrying
        // the status code.
        if (responseEntity.getStatusCode() == 404) {
            throw new NonAuthenticatedHttpStorageException(String.format("The resource %s doesn't exits", uri), responseEntity.getStatusCode());
        }
        try {
            httpClient.validateResponse(responseEntity);
        } catch (RequestException e) {
            throw new NonAuthenticatedHttpStorageException(String.format("Request resource %s error", uri), responseEntity.getStatusCode());
        }
    }

    /**
     * Every upload variant and the other write or listing operations below throw, since this
     * client only reads.
     */
    @Override
    public void upload(String cloudFilePath, String localFilePath) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void upload(String cloudFilePath, InputStream inputStream, TransferOptions transferOptions) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void uploadBlock(String cloudFilePath, InputStream inputStream, Long blockSize, boolean isCreate) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void upload(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void download(String cloudFilePath, OutputStream outputStream) {
        // Try-with-resources closes the HTTP stream, but the caller's OutputStream is left open
        // for the caller to close.
        try (final InputStream inputStream = getContentAsInputStream(cloudFilePath)) {
            ByteStreams.copy(inputStream, outputStream);
        } catch (IOException e) {
            throw new CloudStorageClientException("Fail to write content to OutputStream", e);
        }
    }

    @Override
    public InputStream download(String cloudFilePath) {
        // Catching Exception also wraps the NonAuthenticatedHttpStorageException from
        // validateResponse, so a 404 reaches the caller as a CloudStorageClientException.
        try {
            return getContentAsInputStream(cloudFilePath);
        } catch (Exception e) {
            throw new CloudStorageClientException("Fail to write content to OutputStream", e);
        }
    }

    @Override
    public void download(String cloudFilePath, String localFilePath) {
        try {
            final InputStream inputStream = getContentAsInputStream(cloudFilePath);
            FileUtils.copyInputStreamToFile(inputStream, new File(localFilePath));
        } catch (IOException e) {
            throw new CloudStorageClientException(String.format("Fail to write content to %s", localFilePath), e);
        }
    }

    @Override
    public void download(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
        // The options are ignored, and the call behaves exactly like the two-argument download.
        download(cloudFilePath, localFilePath);
    }

    @Override
    public void copy(String fromCloudFilePath, String toCloudFilePath) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void copy(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void move(String fromCloudFilePath, String toCloudFilePath) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void move(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void delete(String cloudFilePath, FileOperationOptions fileOperationOptions) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void delete(String cloudFilePath) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public List<String> listFileName(String folderCloudPath, FileOperationOptions fileOperationOptions) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public List<String> listFileName(String folderCloudPath) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public List<ICloudFile> list(String folderCloudPath, FileOperationOptions fileOperationOptions) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public List<ICloudFile> list(String folderCloudPath) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public ICloudFile getFile(String cloudFilePath) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public String getSize(String cloudFilePath) {
        // For example, "Content-Range: bytes 0-1/5000" gives "5000".
        final Map<String, String> headers = getHeaders(cloudFilePath);
        // A server that honours the range answers with the two bytes and "Content-Range:
        // bytes 0-1/<size>", so the size is read from there.
        final String contentRange = headers.get("Content-Range");
        if (StringUtils.isNotEmpty(contentRange)) {
            return StringUtils.substringAfterLast(contentRange, "/");
        }
        // A server that ignores Range answers 200 with the whole body, so Content-Length is the
        // full size. If neither header is present, the size is "0".
        return headers.getOrDefault("Content-Length", "0");
    }

    @Override
    public String getMD5ChecksumByShortcut(String cloudFilePath) {
        try (final InputStream inputStream = getContentAsInputStream(cloudFilePath)) {
            // The size comes from a second, ranged request made while the body stream is open. A
            // non-numeric size throws NumberFormatException, which the catch wraps.
            final long contentLen = Long.parseLong(getSize(cloudFilePath));
            return MD5Utils.md5(inputStream, contentLen);
        } catch (Exception e) {
            throw new CloudStorageClientException("Fail to get md5 checksum", e);
        }
    }

    @Override
    public String getLastModifiedTime(String cloudFilePath) {
        String lastModifiedTime = null;
        final Map<String, String> headers = getHeaders(cloudFilePath);
        final String lastModifiedStr = headers.get("Last-Modified");
        if (StringUtils.isNotEmpty(lastModifiedStr)) {
            // Parses the HTTP date and returns whole seconds since the epoch as a string. For
            // example, "Thu, 01 Jan 1970 00:01:40 GMT" becomes "100". If the header is absent or
            // empty, the result stays null.
            lastModifiedTime = String.valueOf(DateUtils.parseDate(lastModifiedStr).toInstant().getEpochSecond());
        }
        return lastModifiedTime;
    }

    @Override
    public boolean exists(String cloudFilePath) {
        try {
            // Unlike getHeaders, the response is not validated, so a rejected status yields false
            // instead of an exception.
            final Map<String, String> header = Collections.singletonMap("Range", "bytes=0-1");
            final int statusCode = httpClient.sendHttpRequest(cloudFilePath, null, HttpMethod.GET, header).getStatusCode();
            // 206 from a server that honours the range and 200 from one that ignores it both count
            // as present.
            if (statusCode >= 200 && statusCode < 300) {
                return true;
            } else {
                LOG.warn(String.format("File existence check failed for %s, status code %s", cloudFilePath, statusCode));
                return false;
            }
        } catch (Exception e) {
            // Any failure, including transport errors, is logged and reported as absence, so this
            // method does not throw.
            LOG.error(String.format("File existence check failed for %s", cloudFilePath), e);
            return false;
        }
    }

    @Override
    public boolean isClientQualified(String cloudFilePath) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public String generateSASToken(String cloudFilePath) {
        // All three token overloads return an empty string because requests here carry no
        // credentials.
        return StringUtils.EMPTY;
    }

    @Override
    public String generateSASToken(String cloudFilePath, int tokenExpiryInDays) {
        return StringUtils.EMPTY;
    }

    @Override
    public String generateSASToken(String cloudFilePath, AzureBlobTokenProperties properties) {
        return StringUtils.EMPTY;
    }

    @Override
    public String getBasePath(String cloudFilePath) {
        // Drops the file name and keeps the directory part. For example, "dir/sub/file.txt" gives
        // "dir/sub/".
        return FilenameUtils.getPath(cloudFilePath);
    }

    @Override
    public boolean isDirectory(String cloudFilePath) {
        // Every path is treated as a file.
        return false;
    }

    @Override
    public String decodeUrl(String url) {
        return URLCodec.decodeUrl(url);
    }

    @Override
    public String encodeUrl(String url) {
        return URLCodec.encodeUrl(url);
    }

    /**
     * Nothing is released here, so the httpClient stays usable after close.
     */
    @Override
    public void close() {

    }
}
