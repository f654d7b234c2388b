package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the list of locations for the current component. 
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocationListType", propOrder = {
    "defaultLocation",
    "location"
})
public class LocationListType {

    // propOrder writes DefaultLocation before any Location elements. It is required but null on a
    // new instance until set, so callers must check it before using it as the base location.
    @XmlElement(name = "DefaultLocation", required = true)
    protected LocationType defaultLocation;
    // This is optional and repeatable, with no wrapper element. Entries are kept in document order
    // after the default location.
    @XmlElement(name = "Location")
    protected List<NamedLocationType> location;

    /**
     * 
     * The default location used to specify the source location for a component. 
     * This is used as the server below which other locations are layered.
     * 
     * @return
     *     possible object is
     *     {@link LocationType }
     *     
     */
    public LocationType getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * Sets the value of the defaultLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocationType }
     *     
     */
    public void setDefaultLocation(LocationType value) {
        this.defaultLocation = value;
    }

    /**
     * 
     * The locations used to locate where various resources are located on the server. Specifying these is also optional.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the location property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLocation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NamedLocationType }
     * 
     * 
     */
    public List<NamedLocationType> getLocation() {
        // The list is created on first access, so callers never get null, even when the document
        // has only a DefaultLocation.
        if (location == null) {
            location = new ArrayList<NamedLocationType>();
        }
        return this.location;
    }

}
