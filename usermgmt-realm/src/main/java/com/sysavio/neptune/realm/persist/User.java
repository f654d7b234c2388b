/*
 * Maps one CMS_USER row to a JPA entity holding login data, profile fields, dates and a set of
 * roles that is loaded eagerly through CMS_USERROLES. The named queries find users by user name,
 * email, external key or granted permission, list all users or only external ones, and stamp the
 * last-used time. User inherits equality from Object, while its roles set depends on Role's
 * id-based equality.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * A user of the realm (table CMS_USER) with its roles (CMS_USERROLES).
 */
@Entity
@Table(name = "CMS_USER")
@NamedQueries({
    // FindAll, FindByEmail and FindExternal order by id, so their results come back in a stable
    // order. FindByPermission compares the string built from module name, underscore and
    // permission name, so Reports_View finds the users who hold permission View of module Reports
    // through any role, each listed once because of DISTINCT. UpdateDateLastUsed is a bulk update
    // that bypasses loaded User instances, which keep their old dateLastUsed until refreshed.
    @NamedQuery(name = "User.FindAll", query = "SELECT u FROM User u ORDER BY u.id"),
    @NamedQuery(name = "User.FindByUserName", query = "SELECT u FROM User u WHERE u.userName = :userName"),
    @NamedQuery(name = "User.FindByEmail", query = "SELECT u FROM User u WHERE u.email = :email ORDER BY u.id"),
    @NamedQuery(name = "User.FindByExternalKey", query = "SELECT u FROM User u WHERE u.externalKey = :externalKey"),
    @NamedQuery(name = "User.FindExternal", query = "SELECT u FROM User u WHERE u.externalKey IS NOT NULL ORDER BY u.id"),
    @NamedQuery(name = "User.FindByPermission", query = "SELECT DISTINCT u FROM User u JOIN u.roles r JOIN r.permissions p"
            + " WHERE CONCAT(CONCAT(p.module.name, '_'), p.name) = :permission"),
    @NamedQuery(name = "User.UpdateDateLastUsed", query = "UPDATE User u SET u.dateLastUsed = :date WHERE u.userName = :userName")
})
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "USERID")
    private Long id;

    @Column(name = "USERNAME")
    private String userName;

    @Column(name = "PASSWORD")
    private String password;

    // These are primitives, so a new user starts inactive and not hidden.
    @Column(name = "ACTIVE")
    private boolean active;

    @Column(name = "HIDDEN")
    private boolean hidden;

    @Column(name = "DEPARTMENT")
    private String department;

    @Column(name = "FIRSTNAME")
    private String firstName;

    @Column(name = "LASTNAME")
    private String lastName;

    @Column(name = "EMAIL")
    private String email;

    @Column(name = "PHONE")
    private String phone;

    @Column(name = "EXTENSION")
    private String extension;

    @Column(name = "LOCATION")
    private String location;

    // FindExternal picks out exactly the users whose value here is not null.
    @Column(name = "EXTERNALKEY")
    private String externalKey;

    @Column(name = "EMPLOYEEID")
    private String employeeId;

    // DATE keeps only the calendar day, so storing syncDate or passwordModifiedDate drops the time
    // of day; dateLastUsed, a TIMESTAMP, keeps it.
    @Temporal(TemporalType.DATE)
    @Column(name = "SYNCDATE")
    private Date syncDate;

    @Temporal(TemporalType.DATE)
    @Column(name = "PASSWORDMODIFIEDDATE")
    private Date passwordModifiedDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATELASTUSED")
    private Date dateLastUsed;

    // EAGER loads the roles with every user, while their permissions keep the default lazy fetch
    // of a many-to-many link. The set is a HashSet of Role, so two roles with the same id count
    // once.
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "CMS_USERROLES", joinColumns = @JoinColumn(name = "USERID"), inverseJoinColumns = @JoinColumn(name = "ROLEID"))
    private Set<Role> roles = new HashSet<Role>();

    // set by the validation when the user has an external key
    @Transient
    private boolean externallyAuthenticated;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public Date getPasswordModifiedDate() {
        return passwordModifiedDate;
    }

    public void setPasswordModifiedDate(Date passwordModifiedDate) {
        this.passwordModifiedDate = passwordModifiedDate;
    }

    public Set<Role> getRoles() {
        return roles;
    }

    // Replaces the whole set. At flush the join rows in CMS_USERROLES follow the new set, so any
    // role left out is unlinked.
    public void setRoles(Set<Role> roles) {
        this.roles = roles;
    }

    public boolean isExternallyAuthenticated() {
        return externallyAuthenticated;
    }

    // This flag is not stored. It is false on every load, so it has to be set again each time.
    public void setExternallyAuthenticated(boolean externallyAuthenticated) {
        this.externallyAuthenticated = externallyAuthenticated;
    }
}
