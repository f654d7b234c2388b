package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Message for the registerComponentService response operation.
 *       
 * 
 * <p>Java class for RegisterComponentServiceResponseType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="RegisterComponentServiceResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="component" type="RegisteredComponentType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisterComponentServiceResponseType", propOrder = { "component" })
public class RegisterComponentServiceResponseType implements Serializable {

   private static final long serialVersionUID = 1L;

   // Only the component comes back, as RegisteredComponentType with status and serviceCount. The
   // registered service is not returned.
   @XmlElement(required = true)
   protected RegisteredComponentType component;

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
      // The reference is stored as given, not copied. A null value drops the required element from
      // the output.
      this.component = value;
   }

}
