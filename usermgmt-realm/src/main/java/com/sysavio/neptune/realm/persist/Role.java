/*
 * Maps one CMS_ROLE row to a JPA entity whose permissions are kept in the CMS_ROLEPERMISSIONS join
 * table, which this side owns. The named query finds every role holding a given permission id, and
 * equality and hashing use only the id.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A role (table CMS_ROLE) granting permissions (CMS_ROLEPERMISSIONS). Roles are equal when their ids are: callers
 * compare roles sent with only an id against stored ones.
 */
@Entity
@Table(name = "CMS_ROLE")
@NamedQuery(name = "Role.FindByPermissionId", query = "SELECT r FROM Role r JOIN r.permissions p WHERE p.id = :permissionId")
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ROLEID")
    private Long id;

    @Column(name = "ROLE_NAME")
    private String name;

    @ManyToMany
    @JoinTable(name = "CMS_ROLEPERMISSIONS", joinColumns = @JoinColumn(name = "ROLEID"), inverseJoinColumns = @JoinColumn(name = "PERMISSIONID"))
    private Set<Permission> permissions = new HashSet<Permission>();

    public Long getId() {
        return id;
    }

    /**
     * A role built with new Role() and setId(5L) equals stored role 5, so it can stand in for that
     * role in a Set.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Set<Permission> getPermissions() {
        return permissions;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Role && id != null && id.equals(((Role) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
