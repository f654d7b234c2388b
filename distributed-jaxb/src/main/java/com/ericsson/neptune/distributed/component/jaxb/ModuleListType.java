package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the list of modules and their associated permissions that the current component references. 
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleListType", propOrder = {
    "module"
})
public class ModuleListType {

    // Each ModuleType is written as a Module element, in list order. Required here does not stop
    // the list from being empty.
    @XmlElement(name = "Module", required = true)
    protected List<ModuleType> module;

    /**
     * 
     * The modules exposed by the current component.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the module property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModule().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ModuleType }
     * 
     * 
     */
    public List<ModuleType> getModule() {
        // The list is created on first access, so callers never get null, even with no Module
        // elements.
        if (module == null) {
            module = new ArrayList<ModuleType>();
        }
        return this.module;
    }

}
