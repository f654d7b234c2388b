package com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb;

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
 * The following schema fragment specifies the expected content contained within this class. Follow
 * application documentation error messages.
 * 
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
@XmlType(name = "ErrorResponseType", propOrder = {
    "error"
})
public class ErrorResponseType implements Serializable {

    // A fixed serialVersionUID keeps serialized instances compatible across builds. Change it only
    // for an incompatible field change.
    private static final long serialVersionUID = 1L;
    // Here the element name defaults to the lower-case field name "error", matching this schema's
    // ref="error". The componentIntegration class with the same simple name uses "Error" instead,
    // so check which one is imported.
    @XmlElement(required = true)
    protected List<ErrorMessageType> error;

    /**
     * Gets the value of the error property.<br>
     * <br>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the error property. <br>
     * <br>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getError().add(newItem);
     * </pre>
     * 
     * <br>
     * <br>
     * Objects of the following type(s) are allowed in the list {@link ErrorMessageType }
     * 
     * 
     * @return
     *         The value of the error property.
     */
    public List<ErrorMessageType> getError() {
        // The list is created on first access, so this getter never returns null. Entries are
        // added through the returned live list.
        if (error == null) {
            error = new ArrayList<ErrorMessageType>();
        }

        return this.error;
    }

}
