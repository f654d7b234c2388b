package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Removal response to a message to remove a single service of a component
 *       
 * 
 * <p>Java class for RemoveComponentServiceResponseType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="RemoveComponentServiceResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="component" type="ComponentType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RemoveComponentServiceResponseType", propOrder = { "component" })
public class RemoveComponentServiceResponseType implements Serializable {

   private static final long serialVersionUID = 1L;

   // This is plain ComponentType rather than RegisteredComponentType, so no status or serviceCount
   // is reported after a service is removed.
   @XmlElement(required = true)
   protected ComponentType component;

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
      // The reference is stored as given, not copied. A null value drops the required element from
      // the output.
      this.component = value;
   }

}
