package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of portlets that this component exposes.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PortletListType", propOrder = {
    "portlet"
})
public class PortletListType {

    // Each PortletType is written as a Portlet element, in list order. Required does not stop the
    // list from being empty.
    @XmlElement(name = "Portlet", required = true)
    protected List<PortletType> portlet;

    /**
     * 
     * The portlet declarations.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the portlet property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPortlet().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PortletType }
     * 
     * 
     */
    public List<PortletType> getPortlet() {
        // The list is created on first access, so callers never get null.
        if (portlet == null) {
            portlet = new ArrayList<PortletType>();
        }
        return this.portlet;
    }

}
