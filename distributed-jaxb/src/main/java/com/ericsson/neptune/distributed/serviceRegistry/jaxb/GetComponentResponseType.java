package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Response to a message to get component and it's services
 *       
 * 
 * <p>Java class for GetComponentResponseType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="GetComponentResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="component" type="RegisteredComponentType"/>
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
@XmlType(name = "GetComponentResponseType", propOrder = { "component", "services" })
public class GetComponentResponseType implements Serializable {

   private static final long serialVersionUID = 1L;

   // propOrder writes component before services, as the schema sequence requires. A null component
   // is left out rather than written empty, even though it is marked required.
   @XmlElement(required = true)
   protected RegisteredComponentType component;

   // The services travel inside one ServiceListType element, not as repeated elements directly
   // under this response.
   @XmlElement(required = true)
   protected ServiceListType services;

   /**
    * Gets the value of the component property.
    * 
    * @return possible object is {@link RegisteredComponentType }
    * 
    */
   public RegisteredComponentType getComponent() {
      return this.component;
   }

   /**
    * Sets the value of the component property.
    * 
    * @param value
    *           allowed object is {@link RegisteredComponentType }
    * 
    */
   public void setComponent(final RegisteredComponentType value) {
      // The reference is stored as given, not copied. Later changes to the passed object show up
      // in this response.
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
