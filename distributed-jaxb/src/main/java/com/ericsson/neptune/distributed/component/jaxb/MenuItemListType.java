package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * A list type which references menu items and groups that a component exposes.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuItemListType", propOrder = {
    "menuGroupOrMenuItem"
})
public class MenuItemListType {

    // On read, the element name picks the class: MenuGroup gives GroupMenuItemType and MenuItem
    // gives URLMenuItemType. On write, the runtime class picks the name. Both kinds share one
    // list, so their mixed order is kept. A new MenuItemType subclass needs an entry here, or it
    // has no element name to be written under.
    @XmlElements({
        @XmlElement(name = "MenuGroup", type = GroupMenuItemType.class),
        @XmlElement(name = "MenuItem", type = URLMenuItemType.class)
    })
    protected List<MenuItemType> menuGroupOrMenuItem;

    /**
     * 
     * Menu groups and items from this item list.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the menuGroupOrMenuItem property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMenuGroupOrMenuItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GroupMenuItemType }
     * {@link URLMenuItemType }
     * 
     * 
     */
    public List<MenuItemType> getMenuGroupOrMenuItem() {
        // The list is created on first access, so callers never get null.
        if (menuGroupOrMenuItem == null) {
            menuGroupOrMenuItem = new ArrayList<MenuItemType>();
        }
        return this.menuGroupOrMenuItem;
    }

}
