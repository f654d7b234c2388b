/*
 * Abstract base with no fields of its own, so MenuItemListType can hold menu groups and URL menu
 * items in one list.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents either a menu group or menu item.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuItemType")
@XmlSeeAlso({
    // Registers both subclasses with any JAXB context built from this base.
    GroupMenuItemType.class,
    URLMenuItemType.class
})
public abstract class MenuItemType
    extends NamedEntityType
{


}
