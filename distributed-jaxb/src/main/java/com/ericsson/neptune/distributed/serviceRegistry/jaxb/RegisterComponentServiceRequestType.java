package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Message for the registerComponentService operation containing a component and service.
 *       
 * 
 * <p>Java class for RegisterComponentServiceRequestType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="RegisterComponentServiceRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="component" type="ComponentType"/>
 *         &lt;element name="service" type="ServiceType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisterComponentServiceRequestType", propOrder = { "component", "service" })
public class RegisterComponentServiceRequestType implements Serializable {

   private static final long serialVersionUID = 1L;

   // Exactly one service is registered per message: service is a single ServiceType, unlike the
   // ServiceListType used by RegisterComponentRequestType.
   @XmlElement(required = true)
   protected ComponentType component;

   // propOrder writes this after component. Reordering propOrder changes element order and breaks
   // documents that follow the schema sequence.
   @XmlElement(required = true)
   protected ServiceType service;

   /**
    * Gets the value of the component property.
    * 
    * @return possible object is {@link ComponentType }
    * 
    */
   public ComponentType getComponent() {
      return this.component;
   }

   /**
    * Sets the value of the component property.
    * 
    * @param value
    *           allowed object is {@link ComponentType }
    * 
    */
   public void setComponent(final ComponentType value) {
      // The reference is stored as given, not copied. Later changes to the passed object alter
      // this request before it is marshalled.
      this.component = value;
   }

   /**
    * Gets the value of the service property.
    * 
    * @return possible object is {@link ServiceType }
    * 
    */
   public ServiceType getService() {
      return this.service;
   }

   /**
    * Sets the value of the service property.
    * 
    * @param value
    *           allowed object is {@link ServiceType }
    * 
    */
   public void setService(final ServiceType value) {
      this.service = value;
   }

}
