/*
 * Holds a module's name and display name, fixed at construction, and a permission list that
 * getPermissions hands out itself; callers fill the module by adding to that returned list, as the
 * synchronizer's getComponent does.
 */
package com.sysavio.neptune.authorization.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A module defined in code, starting without permissions.
 */
public class BasicModule implements IModule {

    private static final long serialVersionUID = 1L;
    private final String name;
    private final String displayName;
    /**
     * Starts empty; it is never copied.
     */
    private final List<IPermission> permissions = new ArrayList<IPermission>();

    public BasicModule(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<IPermission> getPermissions() {
        return permissions;
    }
}
