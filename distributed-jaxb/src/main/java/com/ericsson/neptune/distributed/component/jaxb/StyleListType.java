package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The styles to add for a portlet.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StyleListType")
public class StyleListType {

    // Nothing reads the styles, so the type binds no children: Style elements in a document are
    // skipped on read and a Styles element marshals empty.

}
