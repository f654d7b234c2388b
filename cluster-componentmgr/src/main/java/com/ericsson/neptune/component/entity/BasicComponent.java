/*
 * Holds a component's named locations, menus, portlets and modules in mutable collections. Each
 * getter returns its collection itself, not a copy, so a caller builds the component by adding to
 * what the getters return.
 */
package com.ericsson.neptune.component.entity;

import com.sysavio.neptune.authorization.entity.IModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component defined in code; its lists are filled through the getters.
 */
public class BasicComponent implements IComponent {

    /**
     * LinkedHashMap keeps the named locations in the order they were put.
     */
    private final Map<String, String> namedLocations = new LinkedHashMap<String, String>();
    private final List<IMenuItem> menus = new ArrayList<IMenuItem>();
    private final List<IPortlet> portlets = new ArrayList<IPortlet>();
    private final List<IModule> modules = new ArrayList<IModule>();

    @Override
    public Map<String, String> getNamedLocations() {
        return namedLocations;
    }

    @Override
    public List<IMenuItem> getMenus() {
        return menus;
    }

    @Override
    public List<IPortlet> getPortlets() {
        return portlets;
    }

    @Override
    public Collection<IModule> getModules() {
        return modules;
    }
}
