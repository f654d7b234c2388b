package com.sysavio.neptune.file;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import org.apache.log4j.Logger;

/**
 * Watches the folder of a Watcher on a daemon thread and hands it every created, changed or
 * deleted entry that its filter accepts.
 */
public class FolderMonitor {

    private static final Logger logger = Logger.getLogger(FolderMonitor.class);

    private final Watcher watcher;

    public FolderMonitor(Watcher watcher) {
        this.watcher = watcher;
    }

    /**
     * Registers the folder at once, so that changes made after this call are seen; a folder that
     * cannot be watched is logged and left unwatched.
     */
    public void start() {
        Path folder = Paths.get(watcher.getFolderPath());
        WatchService watchService;
        try {
            watchService = FileSystems.getDefault().newWatchService();
            folder.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
        } catch (IOException e) {
            logger.error("Cannot watch folder " + folder, e);
            return;
        }
        Thread thread = new Thread(() -> watch(watchService, folder), "FolderMonitor-" + folder);
        thread.setDaemon(true);
        thread.start();
    }

    private void watch(WatchService watchService, Path folder) {
        try {
            while (true) {
                WatchKey key = watchService.take();
                for (WatchEvent<?> event : key.pollEvents()) {
                    if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                        continue;
                    }
                    Path changed = folder.resolve((Path) event.context());
                    if (watcher.getFilter().accept(changed.toFile())) {
                        watcher.onFolderContentsChanged(changed);
                    }
                }
                if (!key.reset()) {
                    logger.warn("Folder " + folder + " is no longer watched");
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
