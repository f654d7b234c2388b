/*
 * Carries one user record from an external provider as a plain serializable bean. It has no JPA
 * mapping, so nothing in it is stored on its own. Its fields share their names with the profile
 * fields of User, and each is a String that may be null, since no setter checks its input.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * A user as an external user provider reports it; its key is the user's external key.
 */
public class ExternalUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the value that getUser(externalKey) in IExternalUserProvider takes to fetch this
     * record again.
     */
    private String key;
    /**
     * Kept apart from key, so a user's login name and its external key can differ.
     */
    private String userName;
    private String department;
    private String email;
    private String employeeId;
    private String extension;
    private String firstName;
    private String lastName;
    private String location;
    private String phone;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
}
