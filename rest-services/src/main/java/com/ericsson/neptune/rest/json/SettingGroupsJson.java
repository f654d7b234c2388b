package com.ericsson.neptune.rest.json;

import java.util.HashMap;
import java.util.List;

/**
 * {"settingGroups":[{"settingGroup":{...}}, ...]}, as the bulk settings update reads it.
 */
public class SettingGroupsJson extends HashMap<String, List<SettingGroupJson>> {

	private static final long serialVersionUID = 1L;
}
