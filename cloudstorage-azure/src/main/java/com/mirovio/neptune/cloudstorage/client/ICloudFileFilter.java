package com.mirovio.neptune.cloudstorage.client;

/**
 * Picks the cloud files an operation applies to, like java.io.FileFilter does for local files.
 */
public interface ICloudFileFilter {
    boolean accept(ICloudFile cloudFile);
}
