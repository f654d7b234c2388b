package com.mirovio.neptune.cloudstorage.client;

import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/***
 * ICloudStorageClient implementation, which is a composite of multiple cloud storage clients.
 * By iterating through the list of client, it identifies the client that is able to handle the given cloud storage path.
 * Then the corresponding client method is called with the given arguments.
 */
public class CompositeCloudStorageClient implements ICloudStorageClient {
    /***
     * Used to track the collection of cloud storage clients added to the composite client.
     */
    List<ICloudStorageClient> cloudStorageClients = new ArrayList<>();

    /**
     * Starts with no clients, so every routed call throws until addClient has been called at least
     * once.
     */
    public CompositeCloudStorageClient() {
    }

    /***
     * Used to add the given <code><b>client</b></code> to the composite client for holding.
     * @param client The cloud storage client to be added to the collection.
     */
    public void addClient(ICloudStorageClient client) {
        // Order of addition matters because lookup picks the first qualifying client. A null entry
        // would make every later lookup throw a NullPointerException.
        this.cloudStorageClients.add(client);
    }

    @Override
    public void upload(String cloudFilePath, String localFilePath) {
        this.getClient(cloudFilePath).upload(cloudFilePath, localFilePath);
    }

    /***
     * Used to find the cloud storage client, based on the given <code><b>cloudFilePath</b></code>, that is
     * able to handle given cloud storage path.
     * @param cloudFilePath The cloud storage path to be checked for which cloud storage client can be used to
     *                         handle it.
     * @return The cloud storage client that is able to handle the given cloud storage path.
     */
    ICloudStorageClient getClient(String cloudFilePath) {
        // When several clients qualify for the same path, the one added earliest wins. The clients
        // added after it are never consulted.
        Optional<ICloudStorageClient> iCloudStorageClientOptional = this.cloudStorageClients
                .stream().filter(c -> c.isClientQualify(cloudFilePath)).findFirst();
        // An empty client list, or a path no client accepts, ends in CloudStorageClientException
        // rather than a null return. Every routed method below inherits this.
        if (!iCloudStorageClientOptional.isPresent())
            throw new CloudStorageClientException(
                    "Unable to find suitable client to serve the path " + cloudFilePath);
        return iCloudStorageClientOptional.get();
    }

    @Override
    public void upload(String cloudFilePath, InputStream inputStream, TransferOptions transferOptions) {
        this.getClient(cloudFilePath).upload(cloudFilePath, inputStream, transferOptions);
    }

    @Override
    public void uploadBlock(String cloudFilePath, InputStream inputStream, Long blockSize, boolean isCreate) {
        this.getClient(cloudFilePath).uploadBlock(cloudFilePath, inputStream, blockSize, isCreate);
    }

    @Override
    public void putBlock(String cloudFilePath, InputStream inputStream, Long blockSize, String blockId) {
        this.getClient(cloudFilePath).putBlock(cloudFilePath, inputStream, blockSize, blockId);
    }

    @Override
    public void commitBlocks(String cloudFilePath, List<String> blockIds) {
        this.getClient(cloudFilePath).commitBlocks(cloudFilePath, blockIds);
    }

    @Override
    public void upload(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
        this.getClient(cloudFilePath).upload(cloudFilePath, localFilePath, fileOperationOptions);
    }

    @Override
    public void download(String cloudFilePath, OutputStream outputStream) {
        this.getClient(cloudFilePath).download(cloudFilePath, outputStream);
    }

    /***
     * Downloads a file from the specified cloud storage path (from cloudFilePath) to the local storage path (specified by localFilePath).
     *
     * @param cloudFilePath The cloud storage path from where the file is to be downloaded
     * @param localFilePath The location/pathname where the file is to be downloaded locally.
     */
    @Override
    public void download(String cloudFilePath, String localFilePath) {
        this.getClient(cloudFilePath).download(cloudFilePath, localFilePath);
    }

    @Override
    public void download(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
        this.getClient(cloudFilePath).download(cloudFilePath, localFilePath, fileOperationOptions);
    }

    @Override
    public void copy(String fromCloudFilePath, String toCloudFilePath) {
        // Copy is routed by the destination path. The client that owns the destination must
        // therefore be able to read the source path as well.
        this.getClient(toCloudFilePath).copy(fromCloudFilePath, toCloudFilePath);
    }

    @Override
    public void copy(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {
        this.getClient(toCloudFilePath).copy(fromCloudFilePath, toCloudFilePath, fileOperationOptions);
    }

    @Override
    public void move(String fromCloudFilePath, String toCloudFilePath) {
        // Move is routed by the source path, unlike copy. The source's client must handle writing
        // to the destination.
        this.getClient(fromCloudFilePath).move(fromCloudFilePath, toCloudFilePath);
    }

    @Override
    public void move(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {
        this.getClient(fromCloudFilePath).move(fromCloudFilePath, toCloudFilePath, fileOperationOptions);
    }

    @Override
    public void delete(String cloudFilePath, FileOperationOptions fileOperationOptions) {
        this.getClient(cloudFilePath).delete(cloudFilePath, fileOperationOptions);
    }

    @Override
    public void delete(String cloudFilePath) {
        this.getClient(cloudFilePath).delete(cloudFilePath);
    }

    @Override
    public List<String> listFileName(String folderCloudPath, FileOperationOptions fileOperationOptions) {
        return this.getClient(folderCloudPath).listFileName(folderCloudPath, fileOperationOptions);
    }

    @Override
    public List<String> listFileName(String folderCloudPath) {
        return this.getClient(folderCloudPath).listFileName(folderCloudPath);
    }

    @Override
    public List<ICloudFile> list(String folderCloudPath, FileOperationOptions fileOperationOptions) {
        return this.getClient(folderCloudPath).list(folderCloudPath, fileOperationOptions);
    }

    @Override
    public List<ICloudFile> list(String folderCloudPath) {
        return this.getClient(folderCloudPath).list(folderCloudPath);
    }

    @Override
    public ICloudFile getFile(String cloudFilePath) {
        return this.getClient(cloudFilePath).getFile(cloudFilePath);
    }

    @Override
    public boolean exists(String cloudFilePath) {
        return this.getClient(cloudFilePath).exists(cloudFilePath);
    }

    @Override
    public boolean isClientQualify(String cloudFilePath) {
        // The composite qualifies when any member does. This lets one composite be added as a
        // client of another.
        return this.cloudStorageClients.stream()
                .anyMatch(c -> c.isClientQualify(cloudFilePath));
    }

    @Override
    public String generateSASToken(String cloudFilePath) {
        return this.getClient(cloudFilePath).generateSASToken(cloudFilePath);
    }

    @Override
    public String generateSASToken(String cloudFilePath, int tokenExpiryInDays) {
        return this.getClient(cloudFilePath).generateSASToken(cloudFilePath, tokenExpiryInDays);
    }

    @Override
    public String getBasePath(String cloudFilePath) {
        return this.getClient(cloudFilePath).getBasePath(cloudFilePath);
    }

    /***
     * Calls the <i>close</i> method for each cloud storage client that been added to the composite client.
     */
    @Override
    public void close(){
        // Clients are closed in the order they were added. An IOException is wrapped and rethrown
        // at once, so clients after the failing one are not closed.
        for (ICloudStorageClient client: this.cloudStorageClients) {
            try {
                client.close();
            } catch (IOException e) {
                throw new CloudStorageClientException(e);
            }
        }
    }
}
