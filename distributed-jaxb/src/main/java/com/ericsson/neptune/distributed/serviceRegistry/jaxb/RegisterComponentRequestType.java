package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Message for the registerComponent operation containing a component and it's services.
 *       
 * 
 * <p>Java class for RegisterComponentRequestType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="RegisterComponentRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="component" type="ComponentType"/>
 *         &lt;element name="services" type="ServiceListType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisterComponentRequestType", propOrder = { "component", "services" })
public class RegisterComponentRequestType implements Serializable {

   private static final long serialVersionUID = 1L;

   // This is typed as ComponentType, so a request carries no status or serviceCount. Those appear
   // only in RegisteredComponentType, which the response returns.
   @XmlElement(required = true)
   protected ComponentType component;

   // All services go together in one ServiceListType element after component, following propOrder.
   // Leaving it null omits the element, which the schema does not allow.
   @XmlElement(required = true)
   protected ServiceListType services;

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
    * Gets the value of the services property.
    * 
    * @return possible object is {@link ServiceListType }
    * 
    */
   public ServiceListType getServices() {
      return this.services;
   }

   /**
    * Sets the value of the services property.
    * 
    * @param value
    *           allowed object is {@link ServiceListType }
    * 
    */
   public void setServices(final ServiceListType value) {
      this.services = value;
   }

}
