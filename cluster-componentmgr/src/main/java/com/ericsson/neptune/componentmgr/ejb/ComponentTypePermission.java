package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.distributed.component.jaxb.PermissionType;
import com.sysavio.neptune.authorization.entity.IPermission;

/**
 * A permission of a module of a remote component, as its registration data declares it; it belongs to the module
 * whose list holds it (the module name is not kept).
 */
public class ComponentTypePermission implements IPermission {

	private static final long serialVersionUID = 1L;
	private final String name;
	private final String displayName;

	public ComponentTypePermission(String moduleName, PermissionType permission) {
		this.name = permission.getName();
		this.displayName = permission.getDisplayName();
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
