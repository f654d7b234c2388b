package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PortletType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PortletType", propOrder = {
    "url",
    "authorization",
    "styles",
    "displayfilter"
})
public class PortletType extends NamedEntityType {

    // Access is by field, so these annotations alone decide the XML binding. The propOrder names
    // must match these field names, so renaming a field means updating propOrder too.
    @XmlElement(name = "Url", required = true)
    protected URLType url;
    // Authorization, Styles and DisplayFilter are optional, and a null value leaves the element
    // out when marshalling.
    @XmlElement(name = "Authorization")
    protected AuthorizationDataListType authorization;
    @XmlElement(name = "Styles")
    protected StyleListType styles;
    // The field stays lower-case while the element and accessors use DisplayFilter. Only the field
    // name counts for propOrder.
    @XmlElement(name = "DisplayFilter")
    protected String displayfilter;

    /**
     * Gets the value of the url property.
     *
     * @return possible object is {@link URLType }
     */
    public URLType getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value allowed object is {@link URLType }
     */
    public void setUrl(URLType value) {
        this.url = value;
    }

    /**
     * Gets the value of the authorization property.
     *
     * @return possible object is {@link AuthorizationDataListType }
     */
    public AuthorizationDataListType getAuthorization() {
        return authorization;
    }

    /**
     * Sets the value of the authorization property.
     *
     * @param value allowed object is {@link AuthorizationDataListType }
     */
    public void setAuthorization(AuthorizationDataListType value) {
        this.authorization = value;
    }

    /**
     * Gets the value of the styles property.
     *
     * @return possible object is {@link StyleListType }
     */
    public StyleListType getStyles() {
        return styles;
    }

    /**
     * Sets the value of the styles property.
     *
     * @param value allowed object is {@link StyleListType }
     */
    public void setStyles(StyleListType value) {
        this.styles = value;
    }

    /**
     * Gets the value of the displayfilter property.
     *
     * @return possible object is {@link String }
     */
    public String getDisplayFilter() {
        return displayfilter;
    }

    /**
     * Sets the value of the displayfilter property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDisplayFilter(String value) {
        this.displayfilter = value;
    }

}
