/*
 * Declares one fixed authorization module, named ComponentManagement, with View, Create, Modify
 * and Delete permissions, each tagged with that module name. Every call builds a new list holding
 * just this module, so callers may change the result without affecting later calls.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;

public class ComponentManagerModuleProvider implements IModuleProvider
{

    @Override
    public Collection<IModule> getModules() 
    {
        ArrayList<IModule> modules = new ArrayList<IModule>();

        String moduleName = "ComponentManagement";
        IModule componentMgmtModule = new BasicModule(moduleName, "Component Management");
        // The third argument ties each permission to its module by name, so it must stay equal to
        // moduleName.
        componentMgmtModule.getPermissions().add(new BasicPermission("View", "View", moduleName));
        componentMgmtModule.getPermissions().add(new BasicPermission("Create", "Create", moduleName));
        componentMgmtModule.getPermissions().add(new BasicPermission("Modify", "Modify", moduleName));
        componentMgmtModule.getPermissions().add(new BasicPermission("Delete", "Delete", moduleName));
        modules.add(componentMgmtModule);
        
        return modules;
    }

}
