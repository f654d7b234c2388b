/*
 * Picks the base URL of a server from a statically held Properties object that setProp must set
 * first, since the other methods read it directly. baseURL tries a fixed SSL address, then the
 * configured URL, then an address built by resolving a host name, always on port 8443.
 */
package com.ericsson.neptune.configuration.settings.client;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Locate the base URL of the neptune server.
 */
public class NeptuneServiceLocator {

    private NeptuneServiceLocator() {
    }

    /**
     * Keeps the caller's own object and deletes a localhost base URL from it, so lookup falls
     * through to host-name resolution.
     */
    public static void setProp(Properties prop) {
        NeptuneServiceLocator.prop = prop;

        if (isLocalHost(prop.getProperty(NEPTUNE_BASE_URL))) {
            prop.remove(NEPTUNE_BASE_URL);
        }
    }

    private static boolean isLocalHost(String baseUrl) {
        String url = StringUtils.trimToEmpty(baseUrl);
        // Null trims to empty and matches neither prefix.
        return url.startsWith("https://localhost:") || url.startsWith("http://localhost:");
    }

    public static String baseURL(boolean isUseSSLCert) {
        boolean isNTEnv = Boolean.parseBoolean(prop.getProperty(IS_NT_ENVIRONMENT, "false"));
        // Example: isUseSSLCert true with is_NT_env unset defaults to false and returns the fixed
        // address.
        if (isUseSSLCert && !isNTEnv) return DEFAULT_IP_SSL;

        String baseUrl = getBaseURLFromConfig(prop);
        if (baseUrl != null) return baseUrl;

        return "https://" + getBaseIPFromHostName() + ":8443";
    }

    public static URL getBaseURL(boolean isUseSSLCert) {
        try {
            return new URL(baseURL(isUseSSLCert));
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Failed to create access URL.", e);
        }
    }

    private static String getBaseURLFromConfig(Properties properties) {

        // The empty check only logs; the lookup still runs and returns null.
        if (properties.isEmpty()) {
            LOGGER.debug("Cannot find the setting from property file");
        }
        return properties.getProperty(NEPTUNE_BASE_URL);
    }

    private static String getBaseIPFromHostName() {
        String ip = DEFAULT_IP;
        try {
            // If resolution fails, the unresolved name is kept.
            ip = InetAddress.getByName(DEFAULT_IP).getHostAddress();
        } catch (UnknownHostException e) {
            LOGGER.debug("Cannot find host id" + e.getMessage());
        }
        return ip;
    }

    private static final Logger LOGGER = Logger.getLogger(NeptuneServiceLocator.class);
    private static final String DEFAULT_IP = "watchpoint-app";
    private static final String DEFAULT_IP_SSL = "https://app:8443";
    private static final String NEPTUNE_BASE_URL = "neptune_base_url";
    private static final String IS_NT_ENVIRONMENT = "is_NT_env";
    private static volatile Properties prop;
}
