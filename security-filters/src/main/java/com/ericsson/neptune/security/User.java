package com.ericsson.neptune.security;

import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user as Neptune's users web service answers it ({"usersAndRoles":[...]}): its name and role sets; the other
 * properties of the answer are not needed here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	private String userName;
	private Set<String> roleSets;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Set<String> getRoleSets() {
		return roleSets;
	}

	public void setRoleSets(Set<String> roleSets) {
		this.roleSets = roleSets;
	}
}
