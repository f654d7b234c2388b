package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a module and its permissions.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleType", propOrder = {
    "permissions"
})
public class ModuleType
    extends NamedEntityType
{

    // This is a single required Permissions wrapper around the list. It is null on a new instance
    // until set, so getPermissions() can return null.
    @XmlElement(name = "Permissions", required = true)
    protected PermissionListType permissions;

    /**
     * 
     * The permissions associated with the current module.
     * 
     * @return
     *     possible object is
     *     {@link PermissionListType }
     *     
     */
    public PermissionListType getPermissions() {
        return permissions;
    }

    /**
     * Sets the value of the permissions property.
     * 
     * @param value
     *     allowed object is
     *     {@link PermissionListType }
     *     
     */
    public void setPermissions(PermissionListType value) {
        this.permissions = value;
    }

}
