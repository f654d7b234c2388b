/*
 * Holds every setting group in memory once loadSettings has read the definition files and then the
 * saved value files, so saved values replace defaults key by key. Reads answer from the in-memory
 * values map. Each save path funnels into importAllSettings, which checks every group against the
 * types in definitions before store writes any file. store merges the new values into the group's
 * values file and only then into memory. loadSettings must run first, since it sets the values
 * folder and fills both maps; calling it again discards memory and rereads the files.
 */
package com.sysavio.neptune.configuration.settings.ejb;

import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.PropertyFileReader;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import org.apache.log4j.Logger;

/**
 * Keeps the setting groups in memory. Each group is defined by a file conf/settings/&lt;group&gt;.properties whose
 * entries read "&lt;setting&gt;=&lt;type&gt;:&lt;default value&gt;" (type integer or string). Saved values go to
 * conf/settings/values/&lt;group&gt;.properties and override the defaults when the settings are loaded.
 */
@Singleton(name = "SettingsService")
@Local(ISettingsService.class)
public class SettingsService implements ISettingsService {

	private static final Logger logger = Logger.getLogger(SettingsService.class);

	private static final String DEFINITIONS_FOLDER = "settings";
	private static final String VALUES_FOLDER = "settings/values";
	private static final String FILE_EXTENSION = ".properties";
	private static final String INTEGER_TYPE = "integer";

	/**
	 * Set by loadSettings; store builds its file paths from it, so loadSettings must run before
	 * any save.
	 */
	private File valuesFolder;
	/** group -> setting -> type */
	private final Map<String, Map<String, String>> definitions = new TreeMap<String, Map<String, String>>();
	/** group -> setting -> current value */
	private final Map<String, Map<String, String>> values = new TreeMap<String, Map<String, String>>();

	@Override
	public void loadSettings(String confDir) {
		// Both maps are emptied first, so a group whose files were removed since the last load
		// disappears from memory.
		definitions.clear();
		values.clear();
		valuesFolder = new File(confDir, VALUES_FOLDER);
		for (File file : listGroupFiles(new File(confDir, DEFINITIONS_FOLDER))) {
			Map<String, String> types = new TreeMap<String, String>();
			Map<String, String> defaults = new TreeMap<String, String>();
			for (Map.Entry<String, String> definition : PropertyFileReader.readProperties(file).entrySet()) {
				String[] typeAndDefault = definition.getValue().split(":", 2);
				types.put(definition.getKey(), typeAndDefault[0].trim());
				defaults.put(definition.getKey(), typeAndDefault.length > 1 ? typeAndDefault[1] : "");
			}
			definitions.put(groupOf(file), types);
			values.put(groupOf(file), defaults);
		}
		// Saved values, also of groups that have no definition (saved without validation).
		for (File file : listGroupFiles(valuesFolder)) {
			// Read after all definitions, so a saved value replaces the default of the same key.
			values.computeIfAbsent(groupOf(file), group -> new TreeMap<String, String>()).putAll(PropertyFileReader.readProperties(file));
		}
		logger.info("Loaded " + definitions.size() + " setting definitions from " + confDir);
	}

	private static File[] listGroupFiles(File folder) {
		File[] files = folder.listFiles(file -> file.isFile() && file.getName().endsWith(FILE_EXTENSION));
		// listFiles gives null when the folder is missing or unreadable; the empty array lets
		// loading go on with no groups from that folder.
		return files == null ? new File[0] : files;
	}

	private static String groupOf(File file) {
		// Drops the extension: "mail.properties" gives group "mail".
		return file.getName().substring(0, file.getName().length() - FILE_EXTENSION.length());
	}

	/**
	 * A copy of the group's current values; null for an unknown group.
	 */
	@Override
	public Map<String, String> getProperties(String group) {
		Map<String, String> groupValues = values.get(group);
		// A fresh HashMap, so callers can change it without touching the stored values.
		return groupValues == null ? null : new HashMap<String, String>(groupValues);
	}

	/**
	 * {"setting":"value", ...}; null for an unknown group.
	 */
	@Override
	public String getPropertiesAsJSON(String group) {
		Map<String, String> groupValues = values.get(group);
		if (groupValues == null) {
			return null;
		}
		JsonObjectBuilder json = Json.createObjectBuilder();
		// Every value is a string, so each becomes a JSON string: a stored 30 is written as "30",
		// not as a number.
		groupValues.forEach(json::add);
		return json.build().toString();
	}

	/**
	 * {"settingGroups":[{"settingGroup":{"path":"group","settings":"{\"setting\":\"value\", ...}"}}, ...]}
	 */
	@Override
	public String getAllSettingDefinitionsAsJSON() {
		JsonArrayBuilder groups = Json.createArrayBuilder();
		// values is a TreeMap, so groups come out sorted by name, including groups known only from
		// saved values.
		for (String group : values.keySet()) {
			// The settings are the text returned by getPropertiesAsJSON, so each group's settings
			// appear as one escaped JSON string rather than a nested object.
			groups.add(Json.createObjectBuilder().add("settingGroup",
					Json.createObjectBuilder().add("path", group).add("settings", getPropertiesAsJSON(group))));
		}
		return Json.createObjectBuilder().add("settingGroups", groups).build().toString();
	}

	@Override
	public void saveSettings(String group, Map<String, String> newValues) throws SettingValidationException {
		saveSettings(group, newValues, false);
	}

	@Override
	public void saveSingleSetting(String group, String setting, String value) throws SettingValidationException {
		saveSettings(group, Collections.singletonMap(setting, value), false);
	}

	/**
	 * Merges the values into the group; nothing is saved when one of them fails its definition.
	 */
	@Override
	public void saveSettings(String group, Map<String, String> newValues, boolean ignoreValidation) throws SettingValidationException {
		importAllSettings(Collections.singletonMap(group, newValues), ignoreValidation);
	}

	@Override
	public void importAllSettings(Map<String, Map<String, String>> settings, boolean ignoreValidation) throws SettingValidationException {
		// Every group is checked before any is stored, so one bad value in any group leaves all
		// files and memory unchanged.
		if (!ignoreValidation) {
			List<String> errors = new ArrayList<String>();
			settings.forEach((group, groupValues) -> validate(group, groupValues, errors));
			if (!errors.isEmpty()) {
				throw new SettingValidationException(errors);
			}
		}
		// Groups are stored one at a time, each written to its file before its values become
		// current.
		settings.forEach(this::store);
	}

	private void validate(String group, Map<String, String> groupValues, List<String> errors) {
		// A group with no definition file is checked against an empty map, so each of its settings
		// is reported as unknown.
		Map<String, String> types = definitions.getOrDefault(group, Collections.<String, String>emptyMap());
		for (Map.Entry<String, String> setting : groupValues.entrySet()) {
			String type = types.get(setting.getKey());
			// Only defined keys pass; settings typed string accept any value.
			if (type == null) {
				errors.add(group + "/" + setting.getKey() + ": no such setting");
			} else if (INTEGER_TYPE.equals(type) && !isInteger(setting.getValue())) {
				errors.add(group + "/" + setting.getKey() + ": \"" + setting.getValue() + "\" is not an integer");
			}
		}
	}

	private static boolean isInteger(String value) {
		try {
			// Accepts a plain decimal int: "42" and "-7" pass, while " 42", "2147483648" and null
			// fail, as parseInt throws NumberFormatException for each.
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Adds the values to the group's saved values file, then makes them current.
	 */
	private void store(String group, Map<String, String> newValues) {
		File file = new File(valuesFolder, group + FILE_EXTENSION);
		Properties saved = new Properties();
		// Existing saved values are read first so keys absent from newValues stay in the file.
		if (file.exists()) {
			saved.putAll(PropertyFileReader.readProperties(file));
		}
		saved.putAll(newValues);
		// Creates the values folder on the first save.
		valuesFolder.mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			// Properties.store also writes the group name as a comment line and a timestamp line.
			saved.store(writer, group);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot save the settings of " + group, e);
		}
		// Memory is updated only after the file write succeeds; when it throws, the values in
		// memory are left as they were.
		values.computeIfAbsent(group, name -> new TreeMap<String, String>()).putAll(newValues);
	}
}
