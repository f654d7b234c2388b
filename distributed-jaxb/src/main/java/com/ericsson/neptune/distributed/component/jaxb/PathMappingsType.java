package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds a list of path mappings used to build up the overall path to use at runtime for a specific resource requirement.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathMappingsType", propOrder = {
    "defaultMapping",
    "mapping"
})
public class PathMappingsType {

    // DefaultMapping is plain element text, not a PathMappingType, and has no pattern. propOrder
    // writes it before every Mapping entry. It is required but null on a new instance until set.
    @XmlElement(name = "DefaultMapping", required = true)
    protected String defaultMapping;
    // Required only affects the schema. The list may be empty after getMapping(), and nothing here
    // enforces at least one entry.
    @XmlElement(name = "Mapping", required = true)
    protected List<PathMappingType> mapping;

    /**
     * 
     * The default mapping to use if no specific mapping matching the given URI pattern is found.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultMapping() {
        return defaultMapping;
    }

    /**
     * Sets the value of the defaultMapping property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultMapping(String value) {
        this.defaultMapping = value;
    }

    /**
     * 
     * The list of path mappings.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mapping property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMapping().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PathMappingType }
     * 
     * 
     */
    public List<PathMappingType> getMapping() {
        // The list is created on first access, so callers never get null.
        if (mapping == null) {
            mapping = new ArrayList<PathMappingType>();
        }
        return this.mapping;
    }

}
