/*
 * Adapts a module read from a JAXB component descriptor to the IModule interface. The descriptor
 * constructor copies the name and display name. It then wraps each listed permission in a
 * ComponentTypePermission that carries this module's name. The no-argument constructor starts with
 * an empty permission list, to be filled through the setters.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.distributed.component.jaxb.ModuleType;
import com.ericsson.neptune.distributed.component.jaxb.PermissionListType;
import com.ericsson.neptune.distributed.component.jaxb.PermissionType;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;

import java.util.ArrayList;
import java.util.List;

public class ComponentTypeModule implements IModule {

	private static final long serialVersionUID = 1L;
	private String name;
	private String displayName;
	private List<IPermission> permissions;
	
	public ComponentTypeModule() {
		this.permissions = new ArrayList<IPermission>();
	}
	
	public ComponentTypeModule(ModuleType module)
	{
		this.name = module.getName();
		this.displayName = module.getDisplayName();
		// This must run after the name is set, because each permission is built with getName().
		setPermissions(module);
	}
	
	@Override
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public List<IPermission> getPermissions() {
		// Returns the live list, so additions by callers change this module.
		return permissions;
	}
	
	public void setPermissions(List<IPermission> permissions) {
		this.permissions = permissions;
	}
	
	private void setPermissions(ModuleType module) {
		this.permissions = new ArrayList<IPermission>();
		if (module == null)
		{
			return;
		}
		PermissionListType permissionListType = module.getPermissions();
		// A descriptor without a permissions element yields an empty list, not null.
		if (permissionListType == null)
		{
			return;
		}
		
		for (PermissionType permissionType : permissionListType.getPermission())
		{
			permissions.add(new ComponentTypePermission(this.getName(), permissionType));
		}
	}

}
