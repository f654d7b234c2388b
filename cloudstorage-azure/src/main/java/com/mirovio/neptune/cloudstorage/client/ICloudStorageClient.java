package com.mirovio.neptune.cloudstorage.client;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Because this extends Closeable, close may throw IOException. The composite wraps that in
 * CloudStorageClientException.
 */
public interface ICloudStorageClient extends Closeable {
    /***
     * Uploads the source file/blob/urn to be uploaded to the cloud storage
     * @param cloudFilePath The cloud storage path url of the source file/blob/urn to be uploaded.
     * @param localFilePath The local storage path of the file to be uploaded.
     */
    void upload(String cloudFilePath, String localFilePath);

    /***
     * Uploads the source file/blob/urn to be uploaded to the cloud storage
     * @param cloudFilePath The cloud storage path url of the source file/blob/urn to be uploaded.
     * @param inputStream The file/blob/urn input stream to be uploaded.
     */
    void upload(String cloudFilePath, InputStream inputStream, TransferOptions transferOptions);

    /***
     * Uploads a block to the cloud storage
     * @param cloudFilePath The cloud storage path url of the block/blob to be uploaded.
     * @param inputStream The block input stream to be uploaded.
     * @param blockSize - size of the block
     */
    void uploadBlock(String cloudFilePath, InputStream inputStream, Long blockSize, boolean isCreate);

    /***
     * Puts a block to the cloud storage
     * @param cloudFilePath The cloud storage path url of the block/blob to be uploaded.
     * @param inputStream The block input stream to be uploaded.
     * @param blockSize - size of the block
     * @param blockId - block id used as unique identifier for the block
     */
    void putBlock(String cloudFilePath, InputStream inputStream, Long blockSize, String blockId);

    /***
     * Commits the given blocks in the cloud storage
     * @param cloudFilePath The cloud storage path url of the blob the blocks belong to.
     * @param blockIds - ids of blocks that need to be committed.
     */
    void commitBlocks(String cloudFilePath, List<String> blockIds);
    /**
     * The overloads without FileOperationOptions take no options argument. Each implementation
     * decides its own defaults for them.
     */
    void upload(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions);
    void download(String cloudFilePath, OutputStream outputStream);
    void download(String cloudFilePath, String localFilePath);
    void download(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions);
    /**
     * CompositeCloudStorageClient picks the client for copy by toCloudFilePath and for move by
     * fromCloudFilePath. Implementations should accept the other path in each pair.
     */
    void copy(String fromCloudFilePath, String toCloudFilePath);
    void copy(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions);
    void move(String fromCloudFilePath, String toCloudFilePath);
    void move(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions);
    /**
     * Delete, list and listFileName with options are where includeSubFolder, maxSubFolderDepth and
     * cloudFileFilter can apply.
     */
    void delete(String cloudFilePath, FileOperationOptions fileOperationOptions);
    void delete(String cloudFilePath);
    List<String> listFileName(String folderCloudPath, FileOperationOptions fileOperationOptions);
    List<String> listFileName(String folderCloudPath);
    List<ICloudFile> list(String folderCloudPath, FileOperationOptions fileOperationOptions);
    List<ICloudFile> list(String folderCloudPath);
    ICloudFile getFile(String cloudFilePath);
    boolean exists(String cloudFilePath);
    /**
     * CompositeCloudStorageClient calls this on each client in turn to route a path. The first
     * client returning true gets the call, so answers from different clients should not overlap.
     */
    boolean isClientQualify(String cloudFilePath);
    String generateSASToken(String cloudFilePath);
    String generateSASToken(String cloudFilePath, int tokenExpiryInDays);
    String getBasePath(String cloudFilePath);

}
