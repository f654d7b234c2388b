package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A type used to represent a URL-based menu option.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "URLMenuItemType", propOrder = {
    "url",
    "mappings",
    "authorization"
})
public class URLMenuItemType
    extends MenuItemType
{

    // Unlike PortletType, Url is optional here, so a menu item may carry no URL at all. Callers
    // must check for null.
    @XmlElement(name = "Url")
    protected URLType url;
    // This is optional. When it is null, the item has no path mappings and no default mapping.
    @XmlElement(name = "Mappings")
    protected PathMappingsType mappings;
    // This is optional. When it is null, no Authorization element is written for this menu item.
    @XmlElement(name = "Authorization")
    protected AuthorizationDataListType authorization;

    /**
     * 
     * The menu item URL.
     * 
     * @return
     *     possible object is
     *     {@link URLType }
     *     
     */
    public URLType getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link URLType }
     *     
     */
    public void setUrl(URLType value) {
        this.url = value;
    }

    /**
     * 
     * The path mappings for this URL based menu item.
     * 
     * @return
     *     possible object is
     *     {@link PathMappingsType }
     *     
     */
    public PathMappingsType getMappings() {
        return mappings;
    }

    /**
     * Sets the value of the mappings property.
     * 
     * @param value
     *     allowed object is
     *     {@link PathMappingsType }
     *     
     */
    public void setMappings(PathMappingsType value) {
        this.mappings = value;
    }

    /**
     * 
     * Optional authorization data required for browsing to this menu item.
     * 
     * @return
     *     possible object is
     *     {@link AuthorizationDataListType }
     *     
     */
    public AuthorizationDataListType getAuthorization() {
        return authorization;
    }

    /**
     * Sets the value of the authorization property.
     * 
     * @param value
     *     allowed object is
     *     {@link AuthorizationDataListType }
     *     
     */
    public void setAuthorization(AuthorizationDataListType value) {
        this.authorization = value;
    }

}
