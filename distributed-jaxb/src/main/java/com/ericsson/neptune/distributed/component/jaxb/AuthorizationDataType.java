package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Used to hold authorization data such as permission for a particular feature (e.g. portlet, the permissions assigned to 
 * a particular portlet must be  assigned to the users profile to be able to access the portlet).
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizationDataType")
public class AuthorizationDataType {

    /**
     * Both attributes are required, but nothing here checks them. An instance built in code, or
     * read without schema validation, can hold null in either.
     */
    @XmlAttribute(name = "moduleName", required = true)
    protected String moduleName;
    /**
     * A null attribute is left out when marshalled. The setters accept null, so a missing
     * permission name is not caught until the pair is used.
     */
    @XmlAttribute(name = "permissionName", required = true)
    protected String permissionName;

    /**
     * 
     * The name of the module used to check permission for that module. 
     * 
     * @return
     *     the module name.
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Sets the value of the moduleName property.
     * 
     * @param value
     *     allowed object is {@link String }.
     */
    public void setModuleName(String value) {
        this.moduleName = value;
    }

    /**
     * 
     * The name of the permission for that module.
     * 
     * @return
     *     the permission name.
     */
    public String getPermissionName() {
        return permissionName;
    }

    /**
     * Sets the value of the permissionName property.
     * 
     * @param value
     *     allowed object is {@link String }.
     */
    public void setPermissionName(String value) {
        this.permissionName = value;
    }

}
