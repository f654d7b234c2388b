package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Response to a message to get all the components.
 *       
 * 
 * <p>Java class for GetComponentsResponseType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="GetComponentsResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="component" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetComponentsResponseType", propOrder = { "component" })
public class GetComponentsResponseType implements Serializable {

   private static final long serialVersionUID = 1L;

   // There is no required flag, because the schema allows zero components. A null or empty list
   // marshals as a response with no component elements.
   protected List<RegisteredComponentType> component;

   /**
    * Gets the value of the component property.
    * 
    * <p>
    * This accessor method returns a reference to the live list, not a snapshot. Therefore any
    * modification you make to the returned list will be present inside the JAXB object. This is why
    * there is not a <CODE>set</CODE> method for the component property.
    * 
    * <p>
    * For example, to add a new item, do as follows:
    * <p>
    * 
    * <pre>
    * getComponent().add(newItem);
    * </pre>
    * 
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list {@link RegisteredComponentType }
    * 
    * 
    */
   public List<RegisteredComponentType> getComponent() {
      // The list is created on first access, so callers never get null. JAXB fills this same field
      // when unmarshalling, so the returned list holds the parsed components.
      if (this.component == null) {
         this.component = new ArrayList<RegisteredComponentType>();
      }
      return this.component;
   }

}
