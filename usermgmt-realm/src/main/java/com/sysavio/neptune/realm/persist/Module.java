/*
 * Maps one CMS_MODULE row to a JPA entity that belongs to a Component and owns a list of
 * Permission entities. Permissions are saved, merged and deleted along with their module, and the
 * named query lists the modules of one component by its id.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A module (table CMS_MODULE) with its permissions, defined by a component.
 */
@Entity
@Table(name = "CMS_MODULE")
@NamedQuery(name = "Module.FindAllByComponentId", query = "SELECT m FROM Module m WHERE m.component.id = :componentId")
public class Module implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "MODULEID")
    private Long id;

    @Column(name = "MODULENAME")
    private String name;

    @ManyToOne
    @JoinColumn(name = "COMPONENTID")
    private Component component;

    /**
     * Permission.module owns this link, so a permission added here also needs setModule, or its
     * MODULEID stays unset. Orphan removal deletes any permission taken out of the list.
     */
    @OneToMany(mappedBy = "module", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Permission> permissions = new ArrayList<Permission>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    /**
     * Permission keeps identity equality, so pass the instance held in this list. Its row is
     * deleted at flush.
     */
    public void removePermission(Permission permission) {
        permissions.remove(permission);
    }
}
