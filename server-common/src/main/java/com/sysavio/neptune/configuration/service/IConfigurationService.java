/*
 * Declares the configuration operations: finding files under the conf folder, reading a setting
 * group as a map or as JSON, and saving one value, several values or many groups. Refused values
 * come back as SettingValidationException.
 */
package com.sysavio.neptune.configuration.service;

import java.io.File;
import java.util.Map;

import com.sysavio.neptune.validation.SettingValidationException;

/**
 * Local view of the configuration service: files under the conf folder and the settings.
 */
public interface IConfigurationService {

	/**
	 * A file is named either by a folder and a file name, or by one relative path.
	 */
	File getFile(String relativeFolderPath, String filename);

	File getFile(String relativeFilePath);

	Map<String, String> getProperties(String settingsPath);

	String getPropertiesAsJSON(String settingsPath);

	String getAllSettingDefinitionsAsJSON();

	void saveSettings(String groupPath, Map<String, String> values) throws SettingValidationException;

	void saveSettings(String groupPath, Map<String, String> values, boolean ignoreValidation) throws SettingValidationException;

	void saveSingleSetting(String groupPath, String setting, String value) throws SettingValidationException;

	void importAllSettings(Map<String, Map<String, String>> settings, boolean ignoreValidation) throws SettingValidationException;
}
