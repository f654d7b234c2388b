package com.mirovio.neptune.cloudstorage.client;

import java.util.Map;

/**
 * One file (blob, object) of a cloud storage, as listed or looked up by a client.
 */
public interface ICloudFile {
    String getFileName();

    /**
     * The full cloud path of the file, one the same client takes back.
     */
    String getFilePath();

    /**
     * The path of the file inside its container or bucket.
     */
    String getRelativeFilePath();

    Map<String, String> getFileTag();

    Map<String, String> getFileMetadata();

    Map<String, String> getFileProperties();
}
