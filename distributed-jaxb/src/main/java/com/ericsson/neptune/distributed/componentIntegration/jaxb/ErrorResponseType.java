package com.ericsson.neptune.distributed.componentIntegration.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ErrorResponseType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * Follow application documentation error messages.
 * 
 * <pre>
 * &lt;complexType name="ErrorResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="Error" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorResponseType", propOrder = {
    "error"
})
public class ErrorResponseType implements Serializable {

    // A fixed serialVersionUID keeps instances serialized by one build readable by another. Change
    // it only when the field layout changes in a way old streams cannot follow.
    private static final long serialVersionUID = 1L;
    // The element name "Error" starts with a capital letter and must match the schema. Without it,
    // JAXB would use the field name "error". Being required does not stop the list from being
    // empty in Java.
    @XmlElement(name = "Error", required = true)
    protected List<ErrorMessageType> error;

    /**
     * Gets the value of the error property.<br>
     * <br>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the error property. <br>
     * <br>
     * For example, to add a new item, do as follows:
     * <pre>
     * getError().add(newItem);
     * </pre>
     * <br>
     * <br>
     * Objects of the following type(s) are allowed in the list
     * {@link ErrorMessageType }
     * 
     * 
     * @return
     *         The value of the error property.
     */
    public List<ErrorMessageType> getError() {
        // The list is created on first access, so this getter never returns null. Callers add
        // entries through the returned live list, since there is no setter.
        if (error == null) {
            error = new ArrayList<ErrorMessageType>();
        }

        return this.error;
    }

}
