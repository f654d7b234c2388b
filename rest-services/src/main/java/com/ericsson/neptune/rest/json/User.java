/*
 * Carries one user's profile fields and role set into the JSON answer of the users service.
 * UsersResource.convertToJSON fills one of these per persisted user, and Jackson serializes it
 * through these getters. There is no field for password, external key, sync date or
 * password-modified date, so those values never reach the response.
 */
package com.ericsson.neptune.rest.json;

import java.util.Set;

/**
 * A user as the users web service answers it, with its role sets (MODULENAME_PERMISSIONNAME).
 */
public class User {

	private boolean active;
	private String department;
	private String email;
	private String employeeId;
	private String extension;
	private String firstName;
	private boolean hidden;
	/**
	 * A Long, matching the persisted User's getId, which callers compare with null.
	 */
	private Long id;
	private String lastName;
	private String location;
	private String phone;
	/**
	 * Holds the MODULENAME_PERMISSIONNAME strings from getRoles. The setter stores the given set
	 * itself, so it stays shared with the map it came from.
	 */
	private Set<String> roleSets;
	private String userName;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Set<String> getRoleSets() {
		return roleSets;
	}

	public void setRoleSets(Set<String> roleSets) {
		this.roleSets = roleSets;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
