package com.sysavio.neptune.authorization.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A module of a component with the permissions that can be granted on it.
 */
public interface IModule extends Serializable {

    String getName();

    String getDisplayName();

    /**
     * The module's own list: permissions added to it belong to the module.
     */
    List<IPermission> getPermissions();
}
