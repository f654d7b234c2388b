package com.sysavio.neptune.authorization.entity;

/**
 * A permission defined in code, of the module of that name.
 */
public class BasicPermission implements IPermission {

    private static final long serialVersionUID = 1L;
    private final String name;
    private final String displayName;
    private final String moduleName;

    public BasicPermission(String name, String displayName, String moduleName) {
        this.name = name;
        this.displayName = displayName;
        this.moduleName = moduleName;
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
    public String toString() {
        return moduleName + "_" + name;
    }
}
