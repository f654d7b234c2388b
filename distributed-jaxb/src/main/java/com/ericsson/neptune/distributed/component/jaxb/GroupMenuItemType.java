package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a group menu item i.e. one which is a hierarchical node in the overall menu tree, and has child menu entries.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupMenuItemType", propOrder = {
    "children"
})
public class GroupMenuItemType
    extends MenuItemType
{

    // Children uses the same list type as the top-level menu, so groups can nest to any depth. It
    // is required, yet null on a new instance until it is set.
    @XmlElement(name = "Children", required = true)
    protected MenuItemListType children;
    // A boxed Boolean lets an absent attribute (null) be marshalled differently from an explicit
    // false. isMergeRequired() treats both the same way.
    @XmlAttribute(name = "mergeRequired")
    protected Boolean mergeRequired;

    /**
     * 
     * The child menu items and groups.
     * 
     * @return
     *     possible object is
     *     {@link MenuItemListType }
     *     
     */
    public MenuItemListType getChildren() {
        return children;
    }

    /**
     * Sets the value of the children property.
     * 
     * @param value
     *     allowed object is
     *     {@link MenuItemListType }
     *     
     */
    public void setChildren(MenuItemListType value) {
        this.children = value;
    }

    /**
     * 
     * Whether this group needs to be merged into a pre-existing group when deployed.
     * 
     * @return
     *     the flag, or false if it is not set
     *     
     */
    public boolean isMergeRequired() {
        // Null means the attribute was absent, and that is treated as no merge.
        if (mergeRequired == null) {
            return false;
        } else {
            return mergeRequired;
        }
    }

    /**
     * Sets the value of the mergeRequired property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMergeRequired(Boolean value) {
        this.mergeRequired = value;
    }

}
