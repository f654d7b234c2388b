/*
 * Read-only holder of a prepack solution name and version, backed by a supplied map or one
 * defaulted to empty strings.
 */
package com.sysavio.neptune.configuration.entity;

import java.util.HashMap;
import java.util.Map;

public class PrepackInfo implements IPrepackInfo {

	public static final String PREPACK_TITLE_KEY = "prepackSolutionName";
	public static final String PREPACK_VERSION = "prepackSolutionVersion";


	private Map<String, String> info = null;

	/**
	 * Keeps the given map itself. A key missing from it makes its getter return null.
	 */
	public PrepackInfo(Map<String, String> prepackInfo) {
		this.info = prepackInfo;
	}

	public PrepackInfo() {
		this.info = new HashMap<String, String>();
		this.info.put(PREPACK_TITLE_KEY, "");
		this.info.put(PREPACK_VERSION, "");
	}

	public String getPrepackVersion() {
		return this.info.get(PREPACK_VERSION);
	}

	public String getPrepackTitle() {
		return this.info.get(PREPACK_TITLE_KEY);
	}
	
	
}
