/*
 * Keeps the Video Indexer auth settings in a static volatile field that the HTTP proxy reads on
 * every token load. startLoadAndMonitorConfig loads them from a properties file once, then starts
 * a folder watcher that reloads the same file whenever it changes. setAuthInfo replaces the
 * settings directly.
 */
package com.mirovio.neptune.azurevideoindexer.config;

import com.mirovio.neptune.azurevideoindexer.model.config.AviAuthInfo;
import com.mirovio.neptune.common.util.PropertiesToObject;
import com.sysavio.neptune.file.FolderMonitor;
import com.sysavio.neptune.file.Watcher;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AviAuthUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(AviAuthUtil.class);

    private static volatile AviAuthInfo authInfo;

    /**
     * Read and written only inside the synchronized start method, so at most one watcher is
     * registered.
     */
    private static boolean isMonitor = false;

    private AviAuthUtil() {
    }

    public static AviAuthInfo getAuthInfo() {
        return authInfo;
    }

    public static void setAuthInfo(AviAuthInfo authInfo) {
        AviAuthUtil.authInfo = authInfo;
    }

    public static synchronized void startLoadAndMonitorConfig(String configPath) {
        // The config is loaded and monitored once; a second call only warns.
        if (isMonitor) {
            LOGGER.warn("AVI authentication configuration has been monitor!");
            return;
        }
        LOGGER.info("Start loading the AVI authentication config and monitor its changes!");
        // A blank path returns before isMonitor is set, so a later call with a valid path can
        // still start monitoring.
        if (StringUtils.isBlank(configPath)) {
            LOGGER.error("Configuration path is empty, loading and monitoring failed!");
            return;
        }
        loadAuthInfo(configPath);

        File file = new File(configPath);
        String folderPath = file.getParent();
        String fileName = file.getName();
        LOGGER.info(
                "Start monitoring changes to AVI authentication files! Folder path:{}, File name:{}", folderPath,
                fileName
        );
        // The parent folder is watched and events are filtered by file name, so changes to other
        // files in that folder trigger no reload.
        Watcher watcher = new Watcher(folderPath, f -> f.getName().equals(fileName)) {
            @Override
            public void onFolderContentsChanged(Path path) {
                LOGGER.info("AVI authentication file content change, start reloading");
                loadAuthInfo(configPath);
            }
        };
        new FolderMonitor(watcher).start();
        isMonitor = true;
        LOGGER.info("Successful registration of avi authentication file change monitoring!");
    }

    protected static void loadAuthInfo(String secretFilePath) {
        try {
            // Each successful load replaces authInfo in a single volatile write, so readers see
            // either the old settings or the new ones, never a mix.
            authInfo = PropertiesToObject.loadFromPropertiesFile(secretFilePath, AviAuthInfo.class);
        } catch (Exception e) {
            LOGGER.error("Failed to load configuration from " + secretFilePath, e);
            // fallback when nothing was loaded yet; settings already loaded are kept
            if (authInfo == null) {
                authInfo = new AviAuthInfo();
            }
        }
    }
}
