/*
 * Declares the settings operations by group: loadSettings takes the conf directory to read, the
 * getters give a group's values as a map or JSON, and the save and import methods throw
 * SettingValidationException on refused values.
 */
package com.sysavio.neptune.configuration.settings.service;

import java.util.Map;

import com.sysavio.neptune.validation.SettingValidationException;

/**
 * The setting groups: their definitions, current values and saved values.
 */
public interface ISettingsService {

	/**
	 * Takes the conf directory as a string path.
	 */
	void loadSettings(String confDir);

	Map<String, String> getProperties(String group);

	String getPropertiesAsJSON(String group);

	String getAllSettingDefinitionsAsJSON();

	void saveSettings(String group, Map<String, String> values) throws SettingValidationException;

	void saveSettings(String group, Map<String, String> values, boolean ignoreValidation) throws SettingValidationException;

	void saveSingleSetting(String group, String setting, String value) throws SettingValidationException;

	void importAllSettings(Map<String, Map<String, String>> settings, boolean ignoreValidation) throws SettingValidationException;
}
