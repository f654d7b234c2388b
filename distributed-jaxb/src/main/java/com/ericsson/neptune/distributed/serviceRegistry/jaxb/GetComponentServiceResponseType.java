package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Response to a message to get a component service.
 *       
 * 
 * <p>Java class for GetComponentServiceResponseType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="GetComponentServiceResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="component" type="RegisteredComponentType"/>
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
@XmlType(name = "GetComponentServiceResponseType", propOrder = { "component", "service" })
public class GetComponentServiceResponseType implements Serializable {

   private static final long serialVersionUID = 1L;

   // This response pairs the registered component with exactly one service. propOrder keeps
   // component first, matching the schema sequence.
   @XmlElement(required = true)
   protected RegisteredComponentType component;

   // This is a single ServiceType, unlike the ServiceListType in GetComponentResponseType. Leaving
   // it null omits the element, which the schema does not allow.
   @XmlElement(required = true)
   protected ServiceType service;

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
