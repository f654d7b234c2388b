package com.sysavio.neptune.util;

/**
 * Names of the setting groups that describe the installed environment.
 */
public class EnvironmentUtil {

	/** Holds customerSolutionName and customerSolutionVersion. */
	private static final String ENVIRONMENT_NAME_SETTING_PATH = "com.ericsson.cms.neptune.environment";
	/** Holds prepackSolutionName. */
	private static final String PREPACK_SETTING_PATH = "com.ericsson.cms.neptune.prepack";

	public static String getEnvironmentNameSettingPath() {
		return ENVIRONMENT_NAME_SETTING_PATH;
	}

	public static String getPrepackSettingPath() {
		return PREPACK_SETTING_PATH;
	}
}
