package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the names of the components which the current component is dependent on.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentDependenciesType", propOrder = {
    "componentName"
})
public class ComponentDependenciesType {

    // Each entry is written as its own ComponentName element, in list order. Duplicates are not
    // filtered out.
    @XmlElement(name = "ComponentName", required = true)
    protected List<String> componentName;

    /**
     * 
     * A list of component names this component is dependent upon.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the componentName property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getComponentName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getComponentName() {
        // The list is created on first access, so callers never get null even if the document
        // listed no dependencies.
        if (componentName == null) {
            componentName = new ArrayList<String>();
        }
        return this.componentName;
    }

}
