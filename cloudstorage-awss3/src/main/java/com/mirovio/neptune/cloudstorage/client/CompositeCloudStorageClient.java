/*
 * Routes each storage call to one of several registered clients, picking the first whose
 * isClientQualified accepts the path, and falls back to a non-authenticated HTTP client when none
 * does. Most methods reject null arguments with Objects.requireNonNull and then pass the call on
 * unchanged. Copy does more work: it compares the source and destination clients and picks one of
 * three paths. If both paths use the same client, that client does the copy. An AWS S3 to Azure
 * Blob copy goes through SAS-signed URLs. Any other pair streams the data through this process.
 * Checksums are computed here by downloading and hashing, except that a full MD5 may come from the
 * client's own shortcut. Clients must be registered with addClient before routing can reach them.
 */
package com.mirovio.neptune.cloudstorage.client;

import com.mirovio.neptune.cloudstorage.client.awss3.AwsS3Client;
import com.mirovio.neptune.cloudstorage.client.azure.AzureBlobClient;
import com.mirovio.neptune.cloudstorage.client.azure.model.AzureBlobTokenProperties;
import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;
import com.mirovio.neptune.cloudstorage.client.nonauthhttp.NonAuthenticatedHttpStorageClient;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.mirovio.neptune.common.util.CRC32Utils;
import com.mirovio.neptune.common.util.MD5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.log4j.Logger;

import static java.lang.String.format;
import static org.apache.commons.lang.StringUtils.isNotEmpty;

/**
 * A wrapper cloud storage client which contains multiple cloud storage clients for different cloud service.
 * When cloud client is called to upload/download etc, it will decide which client to pass the request to based on the input cloudFilePath.
 *
 */
public class CompositeCloudStorageClient implements ICloudStorageClient {

    private static final Logger LOG = new TitleWoContextLogger(Logger.getLogger(CompositeCloudStorageClient.class));

    /**
     * Registration order matters: getClient takes the first qualifying client, so when several
     * accept a path the one added earliest wins.
     */
    List<ICloudStorageClient> cloudStorageClients = new ArrayList<>();

    // If no client is qualified for the cloud path, pick the default client
    ICloudStorageClient nonAuthenticatedHttpStorageClient = new NonAuthenticatedHttpStorageClient();

    public static final int DEFAULT_BUFFER_SIZE = 1024 * 1024; // 1MB.

    /**
     * These messages become the text of the NullPointerException that Objects.requireNonNull
     * throws before any client is selected.
     */
    public final static String ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL = "parameter file operation options can't be null";
    public final static String ERR_MESSAGE_CLOUD_FOLDER_NULL = "cloud folder path shouldn't be null";
    public final static String ERR_MESSAGE_CLOUD_PATH_NULL = "cloud path shouldn't be null";
    public final static String ERR_MESSAGE_LOCAL_PATH_NULL = "local path shouldn't be null";
    public final static String ERR_MESSAGE_STREAM_NULL = "stream shouldn't be null";
    public final static String ERR_MESSAGE_BLOCKIDS_NULL = "blockIds shouldn't be null";
    public final static String ERR_MESSAGE_BLOCKID_NULL = "blockId shouldn't be null";

    /**
     * Duplicates are kept, so adding the same instance twice makes close call it twice.
     */
    public void addClient(ICloudStorageClient client) {
        cloudStorageClients.add(client);
    }

    /**
     * Takes the first registered client that accepts the path, or else the shared fallback. For
     * example, with [S3 client, Azure client] registered, a path only the Azure client accepts
     * goes to Azure, and a path neither accepts goes to the HTTP fallback. Null is not checked
     * here; the public methods check it first.
     */
    ICloudStorageClient getClient(String cloudFilePath) {
        Optional<ICloudStorageClient> iCloudStorageClientOptional = cloudStorageClients.stream()
                .filter(c -> c.isClientQualified(cloudFilePath)).findFirst();
        // The fallback is a single field instance, so two unqualified paths yield the same object,
        // and copy's identity test treats them as one client.
        return iCloudStorageClientOptional.orElseGet(() -> nonAuthenticatedHttpStorageClient);
    }

    @Override
    public void upload(String cloudFilePath, String localFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        Objects.requireNonNull(localFilePath, ERR_MESSAGE_LOCAL_PATH_NULL);
        getClient(cloudFilePath).upload(cloudFilePath, localFilePath);
    }

    @Override
    public void upload(String cloudFilePath, InputStream inputStream, TransferOptions transferOptions) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        Objects.requireNonNull(inputStream, ERR_MESSAGE_STREAM_NULL);
        // Only the path and stream are checked; transferOptions, including null, is passed on as
        // given.
        getClient(cloudFilePath).upload(cloudFilePath, inputStream, transferOptions);
    }

    @Override
    public void upload(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        Objects.requireNonNull(localFilePath, ERR_MESSAGE_LOCAL_PATH_NULL);
        getClient(cloudFilePath).upload(cloudFilePath, localFilePath, fileOperationOptions);
    }

    @Override
    public void uploadBlock(String cloudFilePath, InputStream inputStream, Long blockSize, boolean isCreate) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        Objects.requireNonNull(inputStream, ERR_MESSAGE_STREAM_NULL);
        // blockSize and isCreate are not checked here and go to the selected client unchanged.
        getClient(cloudFilePath).uploadBlock(cloudFilePath, inputStream, blockSize, isCreate);
    }

    @Override
    public void download(String cloudFilePath, OutputStream outputStream) {
        // Unlike the other overloads, this one checks the stream before the path, so a call with
        // both null reports the stream message.
        Objects.requireNonNull(outputStream, ERR_MESSAGE_STREAM_NULL);
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        getClient(cloudFilePath).download(cloudFilePath, outputStream);
    }

    @Override
    public InputStream download(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).download(cloudFilePath);
    }

    @Override
    public void download(String cloudFilePath, String localFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        Objects.requireNonNull(localFilePath, ERR_MESSAGE_LOCAL_PATH_NULL);
        getClient(cloudFilePath).download(cloudFilePath, localFilePath);
    }

    @Override
    public void download(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        Objects.requireNonNull(localFilePath, ERR_MESSAGE_LOCAL_PATH_NULL);
        // This download overload requires options, while the matching upload overload at the top
        // passes null options through.
        Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
        getClient(cloudFilePath).download(cloudFilePath, localFilePath, fileOperationOptions);
    }

    @Override
    public void copy(String fromCloudFilePath, String toCloudFilePath) {
        // Delegates with default options, so both copy overloads get the same same-path check and
        // client selection.
        copy(fromCloudFilePath, toCloudFilePath, new FileOperationOptions());
    }

    /**
     * Copies a file or directory from one cloud location to another.
     *
     * <p>
     * When both paths are served by the same client, that client performs the copy.
     * AWS S3 to Azure Blob Storage copies use a SAS-signed source URL so each blob is
     * copied directly instead of being streamed locally. Any other combination streams
     * each file from the source client to the destination client.
     * </p>
     *
     * <p>
     * For a directory source, if {@code toCloudFilePath} ends with '/', the source
     * folder name is kept under the destination; otherwise only the folder's contents
     * are copied into the destination.
     * </p>
     *
     * @param fromCloudFilePath the path of the file or directory to copy.
     * @param toCloudFilePath   the destination path to copy to.
     * @param fileOperationOptions options passed on to the listing or copy of the source.
     * @throws IllegalArgumentException if source and destination are the same path.
     * @throws CloudStorageClientException if a cross-client copy fails.
     */
    @Override
    public void copy(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {
        Objects.requireNonNull(fromCloudFilePath, "Copy from path cant be null");
        Objects.requireNonNull(toCloudFilePath, "Copy to path shouldn't be null");
        Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);

        // Trims whitespace and strips trailing slashes only for the sameness test. For example,
        // "bucket/a/" and "bucket/a" both become "bucket/a" and are rejected. The original strings
        // are used afterwards, because a trailing slash on the destination changes the folder
        // layout.
        final String normalizedFromPath = fromCloudFilePath.trim().replaceAll("/+$", "");
        final String normalizedToPath = toCloudFilePath.trim().replaceAll("/+$", "");

        if (normalizedFromPath.equals(normalizedToPath)) {
            final String errorMsg = format("Source and destination paths are the same: %s", normalizedFromPath);
            LOG.error(errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }

        // Clients are chosen from the original, unnormalized paths.
        final ICloudStorageClient fromClient = getClient(fromCloudFilePath);
        final ICloudStorageClient toClient = getClient(toCloudFilePath);

        // This is a reference comparison, so two paths qualified by the same registered instance,
        // or both unqualified, are copied by that one client.
        if (fromClient == toClient) {
            fromClient.copy(fromCloudFilePath, toCloudFilePath, fileOperationOptions);
        } else if (fromClient instanceof AwsS3Client && toClient instanceof AzureBlobClient) {
            copyAwsS3FileToAzure((AwsS3Client) fromClient, (AzureBlobClient) toClient, fromCloudFilePath, toCloudFilePath, fileOperationOptions);
        } else {
            // Any other client combination is copied by streaming the data through this process
            copyByStream(fromClient, toClient, fromCloudFilePath, toCloudFilePath, fileOperationOptions);
        }
    }

    private void copyByStream(ICloudStorageClient fromClient, ICloudStorageClient toClient,
                              String fromCloudFilePath, String toCloudFilePath,
                              FileOperationOptions fileOperationOptions) {
        LOG.info("copyByStream called to perform a copy from " + fromCloudFilePath + " to " + toCloudFilePath);
        final long start = System.currentTimeMillis();
        try {
            // The source client decides whether the path is a folder; a folder has each listed
            // file copied one at a time.
            if (fromClient.isDirectory(fromCloudFilePath)) {

                // A trailing slash on the source makes getLastFolderName return the last segment
                // instead of its parent.
                if(!fromCloudFilePath.endsWith("/")) {
                    fromCloudFilePath += "/";
                }
                // A destination already ending in '/' means the source folder name is kept under
                // it. Otherwise a slash is appended only so that destination plus relative path
                // joins correctly. For example, "dest/" keeps "run1/..." and "dest" becomes
                // "dest/" with contents only.
                Boolean isFolderCopy = false;
                if (!toCloudFilePath.endsWith("/")) {
                    toCloudFilePath += "/";
                } else {
                    isFolderCopy = true;
                }
                // Lists through this class, so the client is selected again for the slash-ended
                // source path.
                List<ICloudFile> fileList = list(fromCloudFilePath, fileOperationOptions);
                // An empty folder copies nothing and throws nothing, although the finally block
                // still logs the elapsed time.
                if (fileList.isEmpty()) {
                    LOG.warn("No files found in source folder: " + fromCloudFilePath);
                    return;
                }
                // Listed paths are decoded, so the folder name is taken from the decoded source
                // path, and it starts where it does there.
                String decodedFolderPath = fromClient.decodeUrl(fromCloudFilePath);
                String folderName = getLastFolderName(decodedFolderPath);
                int folderIndex = decodedFolderPath.length() - folderName.length();
                for (ICloudFile file : fileList) {
                    LOG.info("Source file path = " + file.getFilePath());
                    // Each listed path is decoded so that folderIndex, measured on the decoded
                    // folder path, lines up with it.
                    String sourceFilePath = fromClient.decodeUrl(file.getFilePath());
                    // The stream is closed after each file's upload by try-with-resources, so only
                    // one source stream is open at a time.
                    try (InputStream inputStream = fromClient.download(sourceFilePath)) {

                        String destRelativePath;
                        if (isFolderCopy) {
                            // The relative path starts at the source folder name.
                            destRelativePath = sourceFilePath.substring(folderIndex);
                        } else {
                            destRelativePath = sourceFilePath.substring(folderIndex + folderName.length());
                        }

                        LOG.info("Destination relative path = " + destRelativePath);
                        LOG.info("Destination file path = " + toCloudFilePath + destRelativePath);

                        // The size is looked up with the listed path as returned, while the
                        // download above uses the decoded form.
                        String fileSize = fromClient.getSize(file.getFilePath());
                        LOG.info("File size = " + fileSize);
                        // Block size and concurrency are 0 and only the content length is set. A
                        // size that is not numeric makes Long.parseLong throw
                        // NumberFormatException, which the catch below wraps.
                        TransferOptions transferOptions = new TransferOptions(0,0,Long.parseLong(fileSize));
                        toClient.upload(toCloudFilePath + destRelativePath, inputStream, transferOptions);
                    }
                }
            } else {
                // For a single file, the whole object is streamed to the destination path exactly
                // as given.
                try (InputStream inputStream = fromClient.download(fromCloudFilePath)) {
                    LOG.info("Source path = " + fromCloudFilePath);
                    LOG.info("Destination path = " + toCloudFilePath);

                    String fileSize = fromClient.getSize(fromCloudFilePath);
                    LOG.info("File size = " + fileSize);
                    TransferOptions transferOptions = new TransferOptions(0,0,Long.parseLong(fileSize));
                    toClient.upload(toCloudFilePath, inputStream, transferOptions);
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop at that file, and files uploaded before it stay in place.
            // The message shows the paths after any slash was appended.
            throw new CloudStorageClientException(format("Fail to copy file from %s to %s", fromCloudFilePath, toCloudFilePath), e);
        } finally {
            // Elapsed time is whole seconds by integer division; for example, 1999 ms logs as 1.
            LOG.info("copyByStream execution completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds to copy from " + fromCloudFilePath + " to " + toCloudFilePath);
        }
    }

    /**
     * Uses the same folder walk and relative-path rules as copyByStream, but nothing is downloaded
     * here: the Azure client is handed a signed source URL and fetches each blob itself.
     */
    private void copyAwsS3FileToAzure(AwsS3Client fromClient, AzureBlobClient toClient,
                              String fromCloudFilePath, String toCloudFilePath,
                              FileOperationOptions fileOperationOptions) {
        LOG.info("copyAwsS3FileToAzure called to perform a copy from " + fromCloudFilePath + " to " + toCloudFilePath);
        final long start = System.currentTimeMillis();
        try {
            if (fromClient.isDirectory(fromCloudFilePath)) {

                if(!fromCloudFilePath.endsWith("/")) {
                    fromCloudFilePath += "/";
                }
                Boolean isFolderCopy = false;
                if (!toCloudFilePath.endsWith("/")) {
                    toCloudFilePath += "/";
                } else {
                    isFolderCopy = true;
                }
                List<ICloudFile> fileList = list(fromCloudFilePath, fileOperationOptions);
                if (fileList.isEmpty()) {
                    LOG.warn("No files found in source folder: " + fromCloudFilePath);
                    return;
                }
                String decodedFolderPath = fromClient.decodeUrl(fromCloudFilePath);
                String folderName = getLastFolderName(decodedFolderPath);
                int folderIndex = decodedFolderPath.length() - folderName.length();
                for (ICloudFile file : fileList) {
                    LOG.info("Source file path = " + file.getFilePath());
                    String sourceFilePath = fromClient.decodeUrl(file.getFilePath());

                    String destRelativePath;
                    if (isFolderCopy) {
                        // The path mapping matches the streaming copy: folder-copy keeps the
                        // folder name, otherwise only the part below it is used.
                        destRelativePath = sourceFilePath.substring(folderIndex);
                    } else {
                        destRelativePath = sourceFilePath.substring(folderIndex + folderName.length());
                    }

                    LOG.info("Destination relative path = " + destRelativePath);
                    LOG.info("Destination file path = " + toCloudFilePath + destRelativePath);

                    String fileSize = fromClient.getSize(file.getFilePath());
                    LOG.info("File size = " + fileSize);
                    // The content length comes from the S3 size and is passed to the Azure copy; a
                    // non-numeric size throws and is wrapped below.
                    TransferOptions transferOptions = new TransferOptions(0,0,Long.parseLong(fileSize));

                    // The signed URL is the decoded source path, then '?', then the S3 client's
                    // token for that same path.
                    final String signedFromUrl = sourceFilePath + "?" + fromClient.generateSASToken(sourceFilePath);
                    toClient.copyFromSignedUrl(signedFromUrl, toCloudFilePath + destRelativePath, transferOptions);
                }
            } else {
                LOG.info("Source path = " + fromCloudFilePath);
                LOG.info("Destination path = " + toCloudFilePath);

                String fileSize = fromClient.getSize(fromCloudFilePath);
                LOG.info("File size = " + fileSize);
                TransferOptions transferOptions = new TransferOptions(0,0,Long.parseLong(fileSize));

                // A single file is signed with its path as given, without decoding.
                final String signedFromUrl = fromCloudFilePath + "?" + fromClient.generateSASToken(fromCloudFilePath);
                toClient.copyFromSignedUrl(signedFromUrl, toCloudFilePath, transferOptions);
            }
        } catch (Exception e) {
            // As with streaming, the first failing blob stops the loop, and blobs copied before it
            // remain.
            throw new CloudStorageClientException(format("Fail to copy file from %s to %s", fromCloudFilePath, toCloudFilePath), e);
        } finally {
            LOG.info("copyAwsS3FileToAzure execution completed in " + ((System.currentTimeMillis() - start) / 1000) + " seconds to copy from " + fromCloudFilePath + " to " + toCloudFilePath);
        }
    }

    /**
     * Returns the last segment with a slash for a slash-ended path, or the second-to-last segment
     * otherwise. For example, "a/b/c/" gives "c/" and "a/b/c" gives "b/". A path with no slash
     * gives "". Callers here always pass a slash-ended path.
     */
    private String getLastFolderName(String path) {
        if (path == null || !path.contains("/")) {
            return "";
        }
        String[] parts = path.split("/");
        if (path.endsWith("/")) {
            return parts[parts.length - 1] + "/";
        } else {
            return parts[parts.length - 2] + "/";
        }
    }

    @Override
    public void move(String fromCloudFilePath, String toCloudFilePath) {
        Objects.requireNonNull(fromCloudFilePath, "Move from path cant be null");
        Objects.requireNonNull(toCloudFilePath, "Move to path shouldn't be null");
        // Moves are routed by the source path only; the destination's client is never consulted,
        // so no cross-client handling applies.
        getClient(fromCloudFilePath).move(fromCloudFilePath, toCloudFilePath);
    }

    @Override
    public void move(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {
        Objects.requireNonNull(fromCloudFilePath, "Move from path cant be null");
        Objects.requireNonNull(toCloudFilePath, "Move to path shouldn't be null");
        Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
        getClient(fromCloudFilePath).move(fromCloudFilePath, toCloudFilePath, fileOperationOptions);
    }

    @Override
    public void delete(String cloudFilePath, FileOperationOptions fileOperationOptions) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
        getClient(cloudFilePath).delete(cloudFilePath, fileOperationOptions);
    }

    @Override
    public void delete(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        getClient(cloudFilePath).delete(cloudFilePath);
    }

    @Override
    public List<String> listFileName(String folderCloudPath, FileOperationOptions fileOperationOptions) {
        Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
        Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
        return getClient(folderCloudPath).listFileName(folderCloudPath, fileOperationOptions);
    }

    @Override
    public List<String> listFileName(String folderCloudPath) {
        Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
        return getClient(folderCloudPath).listFileName(folderCloudPath);
    }

    @Override
    public List<ICloudFile> list(String folderCloudPath, FileOperationOptions fileOperationOptions) {
        Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
        Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
        return getClient(folderCloudPath).list(folderCloudPath, fileOperationOptions);
    }

    @Override
    public List<ICloudFile> list(String folderCloudPath) {
        Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
        return getClient(folderCloudPath).list(folderCloudPath);
    }

    @Override
    public ICloudFile getFile(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).getFile(cloudFilePath);
    }

    @Override
    public String getSize(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).getSize(cloudFilePath);
    }

    @Override
    public String getMD5Checksum(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        // A percent of 100 means the whole file and allows the client shortcut below.
        return getMD5Checksum(cloudFilePath, 100);
    }

    @Override
    public String getMD5Checksum(String cloudFilePath, int percent) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);

        ICloudStorageClient storageClient = getClient(cloudFilePath);

        // Only a full-file request tries the client's stored checksum. It is lowercased, and a
        // null or empty result falls back to downloading and hashing.
        if(percent == 100) {
            String md5 = storageClient.getMD5ChecksumByShortcut(cloudFilePath);
            if (isNotEmpty(md5)) {
                return md5.toLowerCase();
            }
        }

        // The size goes through this class's getSize, which routes by path again; a non-numeric
        // size throws NumberFormatException before any download.
        long fileSize = Long.parseLong(getSize(cloudFilePath));
        try (InputStream inputStream = storageClient.download(cloudFilePath)) {
            // The size and percent are passed to MD5Utils, and the stream is closed whether
            // hashing succeeds or fails.
            return MD5Utils.md5(inputStream, fileSize, percent);
        } catch (Exception e) {
            throw new CloudStorageClientException(format("Calculate md5 failed for %s", cloudFilePath), e);
        }
    }

    @Override
    public String getCRC32Checksum(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);

        ICloudStorageClient storageClient = getClient(cloudFilePath);

        // Unlike MD5, CRC32 has no shortcut and always downloads the whole stream with its size.
        long fileSize = Long.parseLong(getSize(cloudFilePath));
        try (InputStream inputStream = storageClient.download(cloudFilePath)) {
            return CRC32Utils.crc32(inputStream, fileSize);
        } catch (Exception e) {
            throw new CloudStorageClientException(format("Calculate md5 failed for %s", cloudFilePath), e);
        }
    }

    @Override
    public String getLastModifiedTime(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).getLastModifiedTime(cloudFilePath);
    }

    @Override
    public boolean exists(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).exists(cloudFilePath);
    }

    @Override
    public boolean isClientQualified(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        // Only registered clients count, so this returns false for a path that other methods would
        // still send to the HTTP fallback.
        return cloudStorageClients.stream().anyMatch(c -> c.isClientQualified(cloudFilePath));
    }

    @Override
    public String generateSASToken(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).generateSASToken(cloudFilePath);
    }

    @Override
    public String generateSASToken(String cloudFilePath, int tokenExpiryInDays) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).generateSASToken(cloudFilePath, tokenExpiryInDays);
    }

    @Override
    public String generateSASToken(String cloudFilePath, AzureBlobTokenProperties properties) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).generateSASToken(cloudFilePath, properties);

    }

    @Override
    public String getBasePath(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).getBasePath(cloudFilePath);

    }

    @Override
    public boolean isDirectory(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).isDirectory(cloudFilePath);
    }

    @Override
    public String decodeUrl(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).decodeUrl(cloudFilePath);
    }

    @Override
    public String encodeUrl(String cloudFilePath) {
        Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
        return getClient(cloudFilePath).encodeUrl(cloudFilePath);
    }

    @Override
    public void close() {
        // Clients are closed in registration order, and the first IOException stops the loop as a
        // CloudStorageClientException, leaving later clients open. The fallback client is not in
        // the list, so this loop does not close it.
        for (ICloudStorageClient client : cloudStorageClients) {
            try {
                client.close();
            } catch (IOException e) {
                throw new CloudStorageClientException(e);
            }
        }
    }
}
