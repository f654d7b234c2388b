/*
 * Carries the name, full path, relative path and property map of one S3 object; the values are set
 * only by the constructor, since no setters exist, and each getter returns what was stored.
 */
package com.mirovio.neptune.cloudstorage.client.awss3;

import com.mirovio.neptune.cloudstorage.client.ICloudFile;

import java.util.Map;

/**
 * One S3 object as made by AwsS3Path.toCloudFile. Tags and metadata are not read, so they are null.
 */
public class AwsS3CloudFile implements ICloudFile {

    private String fileName;
    private String filePath;
    private String relativeFilePath;
    /**
     * Stored as the very map the caller passed, not a copy, so later changes to that map show
     * through getFileProperties.
     */
    private Map<String, String> fileProperties;

    /**
     * Arguments are not checked, so a null passed here comes back unchanged from the matching
     * getter.
     */
    public AwsS3CloudFile(String fileName, String filePath, String relativeFilePath, Map<String, String> fileProperties) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.relativeFilePath = relativeFilePath;
        this.fileProperties = fileProperties;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getRelativeFilePath() {
        return relativeFilePath;
    }

    @Override
    public Map<String, String> getFileTag() {
        return null;
    }

    @Override
    public Map<String, String> getFileMetadata() {
        return null;
    }

    @Override
    public Map<String, String> getFileProperties() {
        return fileProperties;
    }
}
