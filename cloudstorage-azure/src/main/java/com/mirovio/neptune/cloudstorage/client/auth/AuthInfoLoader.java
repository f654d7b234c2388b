package com.mirovio.neptune.cloudstorage.client.auth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.cloudstorage.client.azure.AzureBlobClientConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches one AuthInfo per regular file in the auth info folder, keyed by file name. The folder is
 * rescanned every 5 minutes on a single thread named auth-info-loader, and the listener is told of
 * each add, update and remove.
 */
public class AuthInfoLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthInfoLoader.class);

    public static final String KEY_AUTH_INFO_FOLDER = "authInfo.folder";
    public static final String DEFAULT_AUTH_INFO_FOLDER = "/opt/cms/cloud-storage-auth-info";
    private String confFilePath;

    public static final String SEPARATOR = ".";

    public static final int DELAY_PERIOD_IN_MINUTES = 5;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Map<String, AuthInfo> authInfoCache = new ConcurrentHashMap<>();

    private IAuthInfoUpdateListener listener;

    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor(
            runnable -> new Thread(runnable, "auth-info-loader"));

    public AuthInfoLoader(AzureBlobClientConfiguration configuration) {
        Objects.requireNonNull(configuration, "configuration can't be null");
        // The folder comes from the authInfo.folder property, falling back to
        // DEFAULT_AUTH_INFO_FOLDER.
        this.confFilePath = configuration.getProperty(KEY_AUTH_INFO_FOLDER, DEFAULT_AUTH_INFO_FOLDER);
    }

    /**
     * Load config files from the auth info folder, and start watch config file's modification
     */
    public void load() {
        // The first scheduled run comes only after DELAY_PERIOD_IN_MINUTES. The immediate reload
        // on the caller's thread fills the cache before load returns.
        startWatchAuthInfoChange();
        reload();
    }

    public void setListener(IAuthInfoUpdateListener authInfoUpdateListener) {
        this.listener = authInfoUpdateListener;
    }

    /**
     * Load file list from the auth info folder then clean auth info cache that not in file list, finally load file and file list to cache.
     */
    public void reload() {
        LOGGER.debug("{} Reload at {}", Thread.currentThread().getName(), new Date());
        File dir = new File(confFilePath);
        // A missing folder empties the cache, and the listener gets a remove for every cached
        // entry.
        if (!dir.exists()) {
            LOGGER.warn("{} is not exists.", confFilePath);
            cleanDeletedAuthInfoInCache(Collections.emptyList());
            return;
        }
        // A path that is no folder, or a listing that fails, keeps the cache as it is, and the
        // next scheduled reload tries again.
        File[] files = dir.listFiles();
        if (files == null) {
            LOGGER.warn("{} can't be listed.", confFilePath);
            return;
        }
        // Removals run before loads, so the listener sees stale entries removed before new ones
        // are added. Only regular files count, and subfolders are ignored.
        try (Stream<File> stream = Arrays.asList(files).stream().filter(File::isFile)) {
            List<String> fileNameList = stream.map(File::getName).collect(Collectors.toList());
            cleanDeletedAuthInfoInCache(fileNameList);
        }
        try (Stream<File> stream = Arrays.asList(files).stream().filter(File::isFile)) {
            stream.forEach(this::loadConfigFileToCache);
        }
    }

    /**
     * shutdown lets a reload already running finish. The cache is cleared without any listener
     * remove calls.
     */
    public void close() {
        executorService.shutdown();
        authInfoCache.clear();
    }

    /**
     * Get authentication info from the auth info cache
     *
     * @param account   Azure account name with or without specify container
     * @param container blob container name
     * @return AuthInfo
     */
    public AuthInfo getAuthIno(String account, String container) {
        // The container-specific key is account + "." + container. For example, "acct" and "media"
        // give "acct.media". When the container is empty or has no entry, the account-only key is
        // used; it may also be absent, giving null.
        String fullAccount = String.join(SEPARATOR, account, container);
        if (!StringUtils.isEmpty(container) && authInfoCache.get(fullAccount) != null) {
            return authInfoCache.get(fullAccount);
        }
        return authInfoCache.get(account);
    }

    /**
     * Add the config file to the auth info cache if the config file does not exist in the cache or unequal to the one in cache
     *
     * @param config the auth info config file to load
     */
    private void loadConfigFileToCache(File config) {
        LOGGER.debug("{} Loading file: {}", Thread.currentThread().getName(), config.getAbsolutePath());
        AuthInfo authInfo;
        try {
            // On a parse failure the method returns, so any earlier entry for this name stays
            // cached. The name is still in the file list, so it is not removed either.
            authInfo = MAPPER.readValue(config, AuthInfo.class);
        } catch (IOException e) {
            LOGGER.error("Error while loading the config file [{}}] : {}", config.getAbsolutePath(), e.getMessage());
            return;
        }
        // A new name fires add, and a changed value fires update, which depends on
        // AuthInfo.equals. An unchanged file fires nothing.
        if (!authInfoCache.containsKey(config.getName())) {
            LOGGER.debug("Add {} to authInfoCache.", config.getName());
            authInfoCache.put(config.getName(), authInfo);
            if (this.listener != null) {
                listener.add(config.getName(), authInfoCache.get(config.getName()));
            }
        } else if (!authInfo.equals(authInfoCache.get(config.getName()))) {
            LOGGER.debug("Update {}", config.getName());
            authInfoCache.put(config.getName(), authInfo);
            if (this.listener != null) {
                listener.update(config.getName(), authInfoCache.get(config.getName()));
            }
        }
    }

    /**
     * Remove the auth info cache and trigger remove action.
     *
     * @param fileNameList All account name(include specify container) file list.
     */
    private void cleanDeletedAuthInfoInCache(List<String> fileNameList) {
        for (Iterator<String> iter = authInfoCache.keySet().iterator(); iter.hasNext(); ) {
            String cacheFileName = iter.next();
            // The listener receives the entry before it is removed. Removing through the key-set
            // iterator also removes the mapping from the map.
            if (!fileNameList.contains(cacheFileName)) {
                LOGGER.debug("Remove {} from authInfoCache.", cacheFileName);
                if (this.listener != null) {
                    listener.remove(cacheFileName, authInfoCache.get(cacheFileName));
                }
                iter.remove();
            }
        }
    }

    /**
     * Start thread to watch auth info folder
     */
    private void startWatchAuthInfoChange() {
        // Under scheduleAtFixedRate, an unchecked exception thrown from reload cancels all later
        // runs. Runs never overlap, because the executor has one thread.
        this.executorService.scheduleAtFixedRate(this::reload, DELAY_PERIOD_IN_MINUTES, DELAY_PERIOD_IN_MINUTES, TimeUnit.MINUTES);
    }
}
