/*
 * Wraps one GroupJson under the key settingGroup, forming one entry of the SettingGroupsJson list.
 */
package com.ericsson.neptune.rest.json;

/**
 * {"settingGroup":{"path":...,"settings":...}}
 */
public class SettingGroupJson {

	private GroupJson settingGroup;

	public GroupJson getSettingGroup() {
		return settingGroup;
	}

	public void setSettingGroup(GroupJson settingGroup) {
		this.settingGroup = settingGroup;
	}
}
