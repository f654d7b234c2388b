package com.sysavio.neptune.authorization.entity;

import java.io.Serializable;

/**
 * A permission of a module; granted to roles as MODULENAME_PERMISSIONNAME.
 */
public interface IPermission extends Serializable {

    String getName();

    String getDisplayName();
}
