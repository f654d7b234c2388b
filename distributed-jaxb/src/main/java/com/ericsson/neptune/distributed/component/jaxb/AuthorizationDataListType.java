package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Helper type used to group together a list of permissions that a user must have to view a resource (e.g. to render a
 * particular portlet). 
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizationDataListType", propOrder = {
    "permission"
})
public class AuthorizationDataListType {

    // Required here only shapes the schema and its validation. Nothing in this class stops the
    // list from being empty or unset.
    @XmlElement(name = "Permission", required = true)
    protected List<AuthorizationDataType> permission;

    /**
     * 
     * List of permission data describing the permissions which must be assigned to the user's profile.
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
     * {@link AuthorizationDataType }
     * 
     * 
     */
    public List<AuthorizationDataType> getPermission() {
        // The list is created on first access, so callers never get null. An empty list and an
        // unset one both marshal to no Permission elements.
        if (permission == null) {
            permission = new ArrayList<AuthorizationDataType>();
        }
        return this.permission;
    }

}
