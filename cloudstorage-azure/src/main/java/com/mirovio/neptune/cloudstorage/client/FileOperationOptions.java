/*
 * Mutable holder of per-call settings that ICloudStorageClient accepts on its upload, download,
 * copy, move, delete and listing overloads; each getter returns exactly what its setter last
 * stored, without checks.
 */
package com.mirovio.neptune.cloudstorage.client;

import java.io.FileFilter;

public class FileOperationOptions {
    /**
     * Starts true, unlike the other fields, so a fresh instance reports subfolders included while
     * depth and timeout read 0 and both filters read null.
     */
    private boolean includeSubFolder = true;
    private int maxSubFolderDepth;
    private ICloudFileFilter cloudFileFilter;
    private FileFilter localFileFilter;
    private long operationTimeoutInSeconds;

    public boolean isIncludeSubFolder() {
        return includeSubFolder;
    }

    public void setIncludeSubFolder(boolean includeSubFolder) {
        this.includeSubFolder = includeSubFolder;
    }

    public int getMaxSubFolderDepth() {
        return maxSubFolderDepth;
    }

    public void setMaxSubFolderDepth(int maxSubFolderDepth) {
        this.maxSubFolderDepth = maxSubFolderDepth;
    }

    public ICloudFileFilter getCloudFileFilter() {
        return cloudFileFilter;
    }

    public void setCloudFileFilter(ICloudFileFilter cloudFileFilter) {
        this.cloudFileFilter = cloudFileFilter;
    }

    public FileFilter getLocalFileFilter() {
        return localFileFilter;
    }

    public void setLocalFileFilter(FileFilter localFileFilter) {
        this.localFileFilter = localFileFilter;
    }

    public long getOperationTimeoutInSeconds() {
        return operationTimeoutInSeconds;
    }

    /**
     * Takes any long, including zero or negative values, unchecked.
     */
    public void setOperationTimeoutInSeconds(long operationTimeoutInSeconds) {
        this.operationTimeoutInSeconds = operationTimeoutInSeconds;
    }
}
