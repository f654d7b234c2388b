package com.sysavio.neptune.file;

import java.io.FileFilter;
import java.nio.file.Path;

/**
 * What a FolderMonitor watches: a folder, the entries of it that matter, and what to do when one
 * of those is created, changed or deleted.
 */
public abstract class Watcher {

    private final String folderPath;

    private final FileFilter filter;

    protected Watcher(String folderPath, FileFilter filter) {
        this.folderPath = folderPath;
        this.filter = filter;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public FileFilter getFilter() {
        return filter;
    }

    /**
     * Called on the monitor's thread with the entry that changed.
     */
    public abstract void onFolderContentsChanged(Path path);
}
