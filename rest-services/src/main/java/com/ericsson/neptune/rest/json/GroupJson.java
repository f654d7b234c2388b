package com.ericsson.neptune.rest.json;

/**
 * One setting group: its path and its settings, a JSON object written as a string.
 */
public class GroupJson {

	private String path;
	private String settings;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSettings() {
		return settings;
	}

	public void setSettings(String settings) {
		this.settings = settings;
	}
}
