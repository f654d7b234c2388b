/*
 * Maps one CMS_PERMISSION row to a JPA entity. It owns the MODULEID link, so the value passed to
 * setModule decides which module is stored.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A permission of a module (table CMS_PERMISSION); granted as MODULENAME_PERMISSIONNAME.
 */
@Entity
@Table(name = "CMS_PERMISSION")
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "PERMISSIONID")
    private Long id;

    /**
     * When granted, this name is joined to the module name by an underscore: module Reports and
     * name View give Reports_View.
     */
    @Column(name = "PERMISSIONNAME")
    private String name;

    @ManyToOne
    @JoinColumn(name = "MODULEID")
    private Module module;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }
}
