package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root component type into which all other component fragments types are combined.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentType", propOrder = {
    "locations",
    "dependencies",
    "modules",
    "menuItems",
    "portlets"
})
public class ComponentType
    extends NamedEntityType
{

    // propOrder fixes the output order as Locations, Dependencies, Modules, MenuItems, Portlets. A
    // new element field must be added to propOrder, or JAXB rejects the class when the context is
    // built. Locations is the only required child. It is still null on a new instance until it is
    // set.
    @XmlElement(name = "Locations", required = true)
    protected LocationListType locations;
    // This is optional. It is null when the element is absent, so callers must check it before
    // reading the dependency names.
    @XmlElement(name = "Dependencies")
    protected ComponentDependenciesType dependencies;
    // This is optional. A null value leaves out the whole Modules element instead of writing an
    // empty one.
    @XmlElement(name = "Modules")
    protected ModuleListType modules;
    @XmlElement(name = "MenuItems")
    protected MenuItemListType menuItems;
    @XmlElement(name = "Portlets")
    protected PortletListType portlets;
    // Version is an attribute, so it is not listed in propOrder. When it is null, the attribute is
    // left out of the output.
    @XmlAttribute(name = "version")
    protected String version;

    /**
     * 
     * The locations used by this component.
     * 
     * @return
     *     possible object is
     *     {@link LocationListType }
     *     
     */
    public LocationListType getLocations() {
        return locations;
    }

    /**
     * Sets the value of the locations property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocationListType }
     *     
     */
    public void setLocations(LocationListType value) {
        this.locations = value;
    }

    /**
     * 
     * The dependencies for this component.
     * 
     * @return
     *     possible object is
     *     {@link ComponentDependenciesType }
     *     
     */
    public ComponentDependenciesType getDependencies() {
        return dependencies;
    }

    /**
     * Sets the value of the dependencies property.
     * 
     * @param value
     *     allowed object is
     *     {@link ComponentDependenciesType }
     *     
     */
    public void setDependencies(ComponentDependenciesType value) {
        this.dependencies = value;
    }

    /**
     * 
     * The modules which this component exposes.
     * 
     * @return
     *     possible object is
     *     {@link ModuleListType }
     *     
     */
    public ModuleListType getModules() {
        return modules;
    }

    /**
     * Sets the value of the modules property.
     * 
     * @param value
     *     allowed object is
     *     {@link ModuleListType }
     *     
     */
    public void setModules(ModuleListType value) {
        this.modules = value;
    }

    /**
     * 
     * The menu items/groups that this component exposes to the portal.
     * 
     * @return
     *     possible object is
     *     {@link MenuItemListType }
     *     
     */
    public MenuItemListType getMenuItems() {
        return menuItems;
    }

    /**
     * Sets the value of the menuItems property.
     * 
     * @param value
     *     allowed object is
     *     {@link MenuItemListType }
     *     
     */
    public void setMenuItems(MenuItemListType value) {
        this.menuItems = value;
    }

    /**
     * 
     * The portlets that this component exposes to the portal.
     * 
     * @return
     *     possible object is
     *     {@link PortletListType }
     *     
     */
    public PortletListType getPortlets() {
        return portlets;
    }

    /**
     * Sets the value of the portlets property.
     * 
     * @param value
     *     allowed object is
     *     {@link PortletListType }
     *     
     */
    public void setPortlets(PortletListType value) {
        this.portlets = value;
    }

    /**
     * 
     * The component version.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
