package com.ericsson.neptune.configuration.settings.client;

import java.util.Map;

/**
 * Reads and saves groups of settings addressed by their dotted path.
 */
public interface ISettingsProvider {

    Map<String, String> getProperties(String path);

    String getPropertiesAsJSON(String path);

    void saveSingleSetting(String path, String name, String value) throws Exception;

    void saveSettings(String path, Map<String, String> settings) throws Exception;
}
