package com.ericsson.neptune.component.entity;

import com.sysavio.neptune.authorization.entity.IModule;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A component as it registers with others: its named locations (name to URL), menus, portlets and modules.
 */
public interface IComponent {

    Map<String, String> getNamedLocations();

    List<IMenuItem> getMenus();

    List<IPortlet> getPortlets();

    Collection<IModule> getModules();
}
