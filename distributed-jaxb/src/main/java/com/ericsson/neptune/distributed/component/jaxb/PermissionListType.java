package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the permissions of a module.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PermissionListType", propOrder = {
    "permission"
})
public class PermissionListType {

    // Each PermissionType is written as a Permission element, in list order. Required does not
    // stop the list from being empty.
    @XmlElement(name = "Permission", required = true)
    protected List<PermissionType> permission;

    /**
     * 
     * List of permissions held by this permission set.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the permission property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPermission().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PermissionType }
     * 
     * 
     */
    public List<PermissionType> getPermission() {
        // The list is created on first access, so callers never get null.
        if (permission == null) {
            permission = new ArrayList<PermissionType>();
        }
        return this.permission;
    }

}
