package com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OnNotificationResponseType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OnNotificationResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="response" type="ComponentStatusNotificationResponseType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OnNotificationResponseType", propOrder = {
    "response"
})
public class OnNotificationResponseType implements Serializable {

    // A fixed serialVersionUID keeps serialized instances compatible across builds. Change it only
    // for an incompatible field change.
    private static final long serialVersionUID = 1L;
    // The element is named "response" after the field. To emit the required element, set an
    // instance of the empty response type, which marshals to a childless element. A null value
    // omits it.
    @XmlElement(required = true)
    protected ComponentStatusNotificationResponseType response;

    /**
     * Gets the value of the response property.
     * 
     * @return
     *         possible object is
     *         {@link ComponentStatusNotificationResponseType }
     * 
     */
    public ComponentStatusNotificationResponseType getResponse() {
        return response;
    }

    /**
     * Sets the value of the response property.
     * 
     * @param value
     *            allowed object is
     *            {@link ComponentStatusNotificationResponseType }
     * 
     */
    public void setResponse(ComponentStatusNotificationResponseType value) {
        this.response = value;
    }

}
