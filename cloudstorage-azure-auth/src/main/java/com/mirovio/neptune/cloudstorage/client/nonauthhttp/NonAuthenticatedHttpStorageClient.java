/*
 * Read-only ICloudStorageClient that treats each cloud path as a URL and fetches it with
 * unauthenticated GET requests through a single CommonHttpClient. Downloads stream the response
 * body. Size, last-modified time and existence come from a GET limited by a Range header to the
 * first two bytes, so a server that honours ranges sends almost nothing. Responses read through
 * getHeaders or getContentAsInputStream pass validateResponse, which turns 404 and other failures
 * into NonAuthenticatedHttpStorageException. Upload, copy, move, delete and list operations throw
 * UnsupportedCloudOperationException, the SAS methods return empty strings, and URL encoding and
 * decoding leave the string unchanged.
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

/**
 * Http storage client using http protocol without authentication
 */
public class NonAuthenticatedHttpStorageClient implements ICloudStorageClient {
    private static final Logger LOG =
        new TitleWoContextLogger(Logger.getLogger(NonAuthenticatedHttpStorageClient.class));
    /**
     * Shared by every request; setHttpClient can replace the client built by the constructor.
     */
    private CommonHttpClient httpClient;

    public NonAuthenticatedHttpStorageClient() {
        this(new CommonHttpClient.CommonHttpClientBuilder());
    }

    public void setHttpClient(CommonHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public NonAuthenticatedHttpStorageClient(CommonHttpClient.CommonHttpClientBuilder httpClientBuilder) {
        // The idle timeout is 180000 ms, which is three minutes.
        this.httpClient = httpClientBuilder.idleTimeout(180000L).build();
    }

    /**
     * send http request to http server and get headers
     */
    private Map<String, String> getHeaders(String contentPath) {
        // Asking for bytes 0-1 keeps this header probe cheap, and it makes a range-aware server
        // send the Content-Range header that getSize relies on.
        @SuppressWarnings("unchecked") Map<String, String> header = Collections.singletonMap("Range", "bytes=0-1");
        ResponseEntity entity = httpClient.sendHttpRequest(contentPath, null, HttpMethod.GET, header);
        validateResponse(entity, contentPath);
        Map<String, String> headers = entity.getResponseHeaders();
        // Copying the headers into a case-insensitive map lets lookups such as "Content-Range" or
        // "Last-Modified" match whatever casing the server used.
        Map<String, String> caseInsensitiveMap = new CaseInsensitiveMap();
        caseInsensitiveMap.putAll(headers);
        return caseInsensitiveMap;
    }

    /**
     * send request and get file content in InputStream
     */
    private InputStream getContentAsInputStream(String contentPath) {
        // The returned stream is not closed here; each caller owns it.
        ResponseEntity entity = httpClient.sendHttpRequestReturnInputStream(contentPath, (String) null, HttpMethod.GET, null);
        validateResponse(entity, contentPath);
        return entity.getInputStream();
    }

    /**
     * validate http response
     */
    private void validateResponse(ResponseEntity entity, String uri) {
        // A 404 is checked first so a missing resource gets its own message; every other status is
        // judged by httpClient.validateResponse, and only the status code, not the
        // RequestException, is carried into the new exception.
        if (entity.getStatusCode() == 404) {
            throw new NonAuthenticatedHttpStorageException(
                String.format("The resource %s doesn't exits", uri), entity.getStatusCode()
            );
        }
        try {
            httpClient.validateResponse(entity);
        } catch (RequestException e) {
            throw new NonAuthenticatedHttpStorageException(
                String.format("Request resource %s error", uri),  entity.getStatusCode()
            );
        }
    }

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
    public void putBlock(String cloudFilePath, InputStream inputStream, Long blockSize, String blockId) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void commitBlocks(String cloudFilePath, List<String> blockIds) {
        throw new UnsupportedCloudOperationException();
    }

    @Override
    public void upload(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
        throw new UnsupportedCloudOperationException();
    }

    /**
     * The caller's OutputStream is not closed here; the response stream is. Only IOExceptions from
     * the copy are wrapped; request failures propagate as NonAuthenticatedHttpStorageException.
     */
    @Override
    public void download(String cloudFilePath, OutputStream outputStream) {
        // Try-with-resources closes the response stream even if the copy fails.
        try (InputStream inputStream = getContentAsInputStream(cloudFilePath)) {
            ByteStreams.copy(inputStream, outputStream);
        } catch (IOException e) {
            throw new CloudStorageClientException("Fail to write content to OutputStream", e);
        }
    }

    @Override
    public InputStream download(String cloudFilePath) {
        try{
            // The caller must close the returned stream; any failure, including a
            // NonAuthenticatedHttpStorageException for 404, is rethrown wrapped in
            // CloudStorageClientException.
            return getContentAsInputStream(cloudFilePath);
        } catch (Exception e){
            throw new CloudStorageClientException("Fail to write content to OutputStream", e);
        }
    }

    @Override
    public void download(String cloudFilePath, String localFilePath) {
        try {
            // Only IOException is wrapped here, so request failures surface as
            // NonAuthenticatedHttpStorageException.
            InputStream inputStream = getContentAsInputStream(cloudFilePath);
            FileUtils.copyInputStreamToFile(inputStream, new File(localFilePath));
        } catch (IOException e) {
            throw new CloudStorageClientException(String.format("Fail to write content to %s", localFilePath), e);
        }
    }

    @Override
    public void download(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
        // The options are ignored; this behaves like the two-argument download.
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
        Map<String, String> headers = getHeaders(cloudFilePath);
        // A server that honours the range answers with the two bytes and "Content-Range:
        // bytes 0-1/<size>", so the size is read from there.
        String contentRange = headers.get("Content-Range");
        if (StringUtils.isNotEmpty(contentRange)) {
            return StringUtils.substringAfterLast(contentRange, "/");
        }
        // A server that ignores Range returns the whole body, so Content-Length is then the full
        // size; with neither header present the result is "0". For example, "Content-Range: bytes
        // 0-1/5120" gives "5120".
        return headers.getOrDefault("Content-Length", "0");
    }

    @Override
    public String getMD5ChecksumByShortcut(String cloudFilePath) {
        // Two requests are made: one for the body and a separate two-byte header probe through
        // getSize. The size string is parsed as the length for MD5Utils, and any failure,
        // including a non-numeric size, is wrapped in CloudStorageClientException.
        try(InputStream inputStream = getContentAsInputStream(cloudFilePath)) {
            long length = Long.parseLong(getSize(cloudFilePath));
            return MD5Utils.md5(inputStream, length);
        } catch (Exception e){
            throw new CloudStorageClientException("Fail to get md5 checksum" , e);
        }
    }

    @Override
    public String getLastModifiedTime(String cloudFilePath) {
        // Stays null when the server sends no Last-Modified header.
        String lastModifiedTime = null;
        Map<String, String> headers = getHeaders(cloudFilePath);
        String lastModifiedStr = headers.get("Last-Modified");
        if(StringUtils.isNotEmpty(lastModifiedStr)){
            // The HTTP date is turned into whole seconds since the Unix epoch and returned as a
            // decimal string.
            lastModifiedTime = String.valueOf(DateUtils.parseDate(lastModifiedStr).toInstant().getEpochSecond());
        }
        return lastModifiedTime;
    }

    @Override
    public boolean exists(String cloudFilePath) {

        try {
            // Sends the same two-byte probe as getHeaders, but bypasses validateResponse, so a 404
            // yields false instead of an exception.
            @SuppressWarnings("unchecked") Map<String, String> header = Collections.singletonMap("Range", "bytes=0-1");
            int statusCode = httpClient.sendHttpRequest(cloudFilePath, null, HttpMethod.GET, header)
                                       .getStatusCode();

            // Both 200, when the range is ignored, and 206, when it is honoured, fall in this
            // range and count as existing.
            if (statusCode >= 200 && statusCode < 300) {
                return true;
            } else {
                LOG.warn(String.format("File existence check failed for %s, status code %s", cloudFilePath, statusCode));
                return false;
            }
        } catch (Exception e) {
            // Connection and other request errors are logged and also reported as false, so
            // callers cannot tell them apart from a missing file.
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
        // Every SAS overload returns the empty string, so a caller that appends the token gets the
        // URL back unchanged.
        return "";
    }

    @Override
    public String generateSASToken(String cloudFilePath, int tokenExpiryInDays) {
        return "";
    }

    @Override
    public String generateSASToken(String cloudFilePath, AzureBlobTokenProperties properties) {
        return "";
    }

    @Override
    public String getBasePath(String cloudFilePath) {
        // FilenameUtils.getPath drops the file name and any prefix; for example, "a/b/c.txt" gives
        // "a/b/".
        return FilenameUtils.getPath(cloudFilePath);
    }

    @Override
    public boolean isDirectory(String cloudFilePath) {
        // Every path is treated as a file.
        return false;
    }

    /**
     * Nothing is released here; the CommonHttpClient is left open.
     */
    @Override
    public void close() {

    }

    /**
     * decode URL(do nothing by default)
     */
    @Override
    public String decodeUrl(String url) {
        return url;
    }

    /**
     * encode URL(do nothing by default)
     */
    @Override
    public String encodeUrl(String url) {
        return url;
    }

}
