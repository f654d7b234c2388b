package com.ericsson.neptune.configuration.settings.client;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Central class used to locate the Neptune base server URL.
 */
public class NeptuneServiceLocator {

    private static final Logger LOGGER = Logger.getLogger(NeptuneServiceLocator.class);

    private static final String DEFAULT_IP = "app";

    private static final String DEFAULT_IP_SSL = "https://app:8443";

    private static final String NEPTUNE_BASE_URL = "neptune_base_url";

    private static final String IS_NT_ENVIRONMENT = "is_NT_env";

    // cached properties
    private static volatile Properties prop;

    private NeptuneServiceLocator() {
        // DO NOT CREATE THIS CLASS AS A NORMAL CLASS
    }

    /**
     * set Properties holding the server settings; a localhost base URL is dropped.
     *
     * @param prop
     *            Properties to set
     */
    public static void setProp(final Properties prop) {
        NeptuneServiceLocator.prop = prop;
        if (isLocalHost(prop.getProperty(NeptuneServiceLocator.NEPTUNE_BASE_URL))) {
            prop.remove(NeptuneServiceLocator.NEPTUNE_BASE_URL);
        }
    }

    private static boolean isLocalHost(final String baseUrl) {
        // A null or blank URL becomes empty and counts as not localhost.
        String url = StringUtils.trimToEmpty(baseUrl);
        return url.startsWith("https://localhost:") || url.startsWith("http://localhost:");
    }

    /**
     * Returns the base server URL to access the Neptune application server.
     *
     * @param isUseSSLCert
     *            indicate this call for import SSL certificate or not
     * @return base server URL to access the Neptune application server.
     */
    public static String baseURL(final boolean isUseSSLCert) {
        // setProp must run first, or prop is null here. Outside the NT environment, a certificate
        // import always gets the fixed default URL and ignores any configured base URL.
        boolean isNTEnv = Boolean.parseBoolean(prop.getProperty(NeptuneServiceLocator.IS_NT_ENVIRONMENT, "false"));
        if (isUseSSLCert && !isNTEnv) {
            return DEFAULT_IP_SSL;
        }
        String baseUrl = getBaseURLFromConfig(prop);
        if (baseUrl != null) {
            return baseUrl;
        }
        return "https://" + getBaseIPFromHostName() + ":8443";
    }

    /**
     * Returns the base server URL to access the Neptune application server.
     *
     * @param isUseSSLCert
     *            indicate this call for import SSL certificate or not
     * @return base server URL to access the Neptune application server.
     */
    public static URL getBaseURL(final boolean isUseSSLCert) {
        try {
            return new URL(baseURL(isUseSSLCert));
        } catch (MalformedURLException e) {
            // Wraps the checked exception so callers need no try block.
            throw new IllegalStateException("Failed to create access URL.", e);
        }
    }

    private static String getBaseURLFromConfig(final Properties properties) {
        if (properties.isEmpty()) {
            LOGGER.debug("Cannot find the setting from property file");
        }
        return properties.getProperty(NeptuneServiceLocator.NEPTUNE_BASE_URL);
    }

    private static String getBaseIPFromHostName() {
        String ip = NeptuneServiceLocator.DEFAULT_IP;
        try {
            ip = InetAddress.getByName(NeptuneServiceLocator.DEFAULT_IP).getHostAddress();
        } catch (UnknownHostException e) {
            LOGGER.debug("Cannot find host id" + e.getMessage());
        }
        return ip;
    }
}
