package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Common error response message.
 *       
 * 
 * <p>Java class for ErrorResponseType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="ErrorResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="error" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorResponseType", propOrder = { "error" })
public class ErrorResponseType implements Serializable {

   private static final long serialVersionUID = 1L;

   // The schema requires at least one error element, but nothing here enforces it. A null or empty
   // list marshals with no error elements at all.
   @XmlElement(required = true)
   protected List<ErrorMessageType> error;

   /**
    * Gets the value of the error property.
    * 
    * <p>
    * This accessor method returns a reference to the live list, not a snapshot. Therefore any
    * modification you make to the returned list will be present inside the JAXB object. This is why
    * there is not a <CODE>set</CODE> method for the error property.
    * 
    * <p>
    * For example, to add a new item, do as follows:
    * <p>
    * 
    * <pre>
    * getError().add(newItem);
    * </pre>
    * 
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list {@link ErrorMessageType }
    * 
    * 
    */
   public List<ErrorMessageType> getError() {
      // The list is created on first access, so callers never get null. This holds even for an
      // instance that was never unmarshalled, or whose document had no error elements.
      if (error == null) {
         error = new ArrayList<ErrorMessageType>();
      }
      return this.error;
   }

}
