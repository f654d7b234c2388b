package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A type which holds the URL that a portlet or other external component points to.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "URLType", propOrder = {
    "locationName",
    "path"
})
public class URLType {

    // This is optional. When it is null, path stands on its own and is not appended to a named
    // location.
    @XmlElement(name = "LocationName")
    protected String locationName;
    // This is required and written after LocationName, as propOrder sets. It is still null on a
    // new instance until set.
    @XmlElement(name = "Path", required = true)
    protected String path;

    /**
     * 
     * A relative name used to map to a named location as part of constructing the final URL to use.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * Sets the value of the locationName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocationName(String value) {
        this.locationName = value;
    }

    /**
     * 
     * The file path to use for the URI. This can be either a direct relative or absolute path (e.g. /blah/blah.html) or if
     * using locationName, it should be a direct relative path to append.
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

}
