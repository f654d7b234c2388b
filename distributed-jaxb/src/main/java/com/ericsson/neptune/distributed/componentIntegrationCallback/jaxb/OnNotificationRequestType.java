package com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OnNotificationRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OnNotificationRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="notification" type="ComponentStatusNotificationType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OnNotificationRequestType", propOrder = {
    "notification"
})
public class OnNotificationRequestType implements Serializable {

    // A fixed serialVersionUID keeps serialized instances compatible across builds. Change it only
    // for an incompatible field change.
    private static final long serialVersionUID = 1L;
    // The element is named "notification" after the field and holds a
    // ComponentStatusNotificationType. If it is left null, the element is omitted when
    // marshalling, even though the schema marks it required.
    @XmlElement(required = true)
    protected ComponentStatusNotificationType notification;

    /**
     * Gets the value of the notification property.
     * 
     * @return
     *         possible object is
     *         {@link ComponentStatusNotificationType }
     * 
     */
    public ComponentStatusNotificationType getNotification() {
        return notification;
    }

    /**
     * Sets the value of the notification property.
     * 
     * @param value
     *            allowed object is
     *            {@link ComponentStatusNotificationType }
     * 
     */
    public void setNotification(ComponentStatusNotificationType value) {
        this.notification = value;
    }

}
