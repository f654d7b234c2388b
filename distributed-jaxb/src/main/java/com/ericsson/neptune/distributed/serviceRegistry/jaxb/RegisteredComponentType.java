package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Type used to describe a registered component.
 *       
 * 
 * <p>Java class for RegisteredComponentType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="RegisteredComponentType">
 *   &lt;complexContent>
 *     &lt;extension base="ComponentType">
 *       &lt;sequence>
 *         &lt;element name="status" type="ComponentStatusType"/>
 *         &lt;element name="serviceCount" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisteredComponentType", propOrder = { "status", "serviceCount" })
public class RegisteredComponentType extends ComponentType implements Serializable {

   private static final long serialVersionUID = 1L;

   // propOrder lists only the fields declared here. JAXB writes the inherited ComponentType
   // elements first, then status, then serviceCount, which matches the schema extension.
   @XmlElement(required = true)
   protected ComponentStatusType status;

   // BigInteger is used because xs:nonNegativeInteger has no upper bound. Nothing here rejects a
   // negative value, and one would produce a document that fails schema validation.
   @XmlElement(required = true)
   @XmlSchemaType(name = "nonNegativeInteger")
   protected BigInteger serviceCount;

   /**
    * Gets the value of the status property.
    * 
    * @return possible object is {@link ComponentStatusType }
    * 
    */
   public ComponentStatusType getStatus() {
      return this.status;
   }

   /**
    * Sets the value of the status property.
    * 
    * @param value
    *           allowed object is {@link ComponentStatusType }
    * 
    */
   public void setStatus(final ComponentStatusType value) {
      // A null status is omitted when marshalling, although the schema requires it.
      this.status = value;
   }

   /**
    * Gets the value of the serviceCount property.
    * 
    * @return possible object is {@link BigInteger }
    * 
    */
   public BigInteger getServiceCount() {
      return this.serviceCount;
   }

   /**
    * Sets the value of the serviceCount property.
    * 
    * @param value
    *           allowed object is {@link BigInteger }
    * 
    */
   public void setServiceCount(final BigInteger value) {
      this.serviceCount = value;
   }

}
