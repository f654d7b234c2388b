/*
 * Supplies the modules declared in a JAXB component descriptor, turning each module element into a
 * ComponentTypeModule. The descriptor constructor builds the list once. The public setter can
 * replace the whole list, and getModules returns that same list rather than a copy.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.ModuleListType;
import com.ericsson.neptune.distributed.component.jaxb.ModuleType;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ComponentTypeModuleProvider implements IModuleProvider, Serializable
{
    private static final long serialVersionUID = -1575520237333777220L;
    private List<IModule> modules;

    public ComponentTypeModuleProvider()
    {
        this.modules = new ArrayList<IModule>();
    }
    
    public ComponentTypeModuleProvider(ComponentType component)
    {
        setModules(component);
    }
    
    @Override
    public Collection<IModule> getModules()
    {
        return modules;
    }

    /**
     * Accepts the list as given, including null.
     */
    public void setModules(List<IModule> modules)
    {
        this.modules = modules;
    }

    private void setModules( ComponentType component )
    {
        this.modules = new ArrayList<IModule>();
        // A null descriptor, or one without a modules element, leaves an empty list, so this
        // constructor never leaves getModules returning null.
        if ( null == component )
        {
            return;
        }
        ModuleListType moduleList = component.getModules();
        if ( null == moduleList )
        {
            return;
        }

        for ( ModuleType moduleType : moduleList.getModule() )
        {
            modules.add( new ComponentTypeModule( moduleType ) );
        }

    } 

}
