package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a single mapping of URI pattern to a real URL resolution path.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathMappingType")
public class PathMappingType {

    /**
     * Both attributes are optional, so either may be null after reading. Code that resolves a
     * mapping must handle a missing path or pattern.
     */
    @XmlAttribute(name = "path")
    protected String path;
    /**
     * Null attributes are left out on marshal, so a mapping with neither set is written as an
     * empty Mapping element.
     */
    @XmlAttribute(name = "pattern")
    protected String pattern;

    /**
     * 
     * The path location on the server to use for resources found for the given URI parameter (e.g. /module/ will be found in /themes/grey/module).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * 
     * The pattern used in the URI to do the mapping and find the resources from e.g. /module/, /style/, /script/
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Sets the value of the pattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPattern(String value) {
        this.pattern = value;
    }

}
