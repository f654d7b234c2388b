package com.sysavio.neptune.authorization.entity;

/**
 * A permission defined in code; it belongs to the module whose list holds it (the module name is not kept).
 */
public class BasicPermission implements IPermission {

    private static final long serialVersionUID = 1L;
    private final String name;
    private final String displayName;

    public BasicPermission(String name, String displayName, String moduleName) {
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
}
