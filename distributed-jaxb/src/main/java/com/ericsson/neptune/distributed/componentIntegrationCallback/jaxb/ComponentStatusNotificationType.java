package com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ComponentStatusNotificationType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ComponentStatusNotificationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="componentName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentStatusNotificationType", propOrder = {
    "componentName",
    "status"
})
public class ComponentStatusNotificationType implements Serializable {

    // A fixed serialVersionUID keeps serialized instances compatible across builds. Change it only
    // for an incompatible field change.
    private static final long serialVersionUID = 1L;
    // No name is given, so the XML element name is the field name "componentName". Renaming the
    // field changes the element on the wire and must be matched in propOrder.
    @XmlElement(required = true)
    protected String componentName;
    // Status is free text. No set of values is enforced here, so any string, including an empty
    // one, is accepted on set and on unmarshal.
    @XmlElement(required = true)
    protected String status;

    /**
     * Gets the value of the componentName property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getComponentName() {
        return componentName;
    }

    /**
     * Sets the value of the componentName property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setComponentName(String value) {
        this.componentName = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setStatus(String value) {
        this.status = value;
    }

}
