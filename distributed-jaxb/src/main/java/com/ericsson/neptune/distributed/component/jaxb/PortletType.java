package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An object which holds the data about a portlet to be deployed.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PortletType", propOrder = {
    "url",
    "authorization",
    "styles"
})
public class PortletType
    extends NamedEntityType
{

    // propOrder writes Url, then Authorization, then Styles. Url is required but still null on a
    // new instance until set.
    @XmlElement(name = "Url", required = true)
    protected URLType url;
    // This is optional. When it is null, no Authorization element is written and the portlet has
    // no permission list attached.
    @XmlElement(name = "Authorization")
    protected AuthorizationDataListType authorization;
    // This is optional. A null value leaves out the Styles element completely.
    @XmlElement(name = "Styles")
    protected StyleListType styles;

    /**
     * 
     * The URL to load as a portlet for this portlet definition.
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
     * The authorization required to render the current portlet.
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

    /**
     * 
     * Styles to add for this portlet.
     * 
     * @return
     *     possible object is
     *     {@link StyleListType }
     *     
     */
    public StyleListType getStyles() {
        return styles;
    }

    /**
     * Sets the value of the styles property.
     * 
     * @param value
     *     allowed object is
     *     {@link StyleListType }
     *     
     */
    public void setStyles(StyleListType value) {
        this.styles = value;
    }

}
