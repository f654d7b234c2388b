package com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ComponentStatusNotificationResponseType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ComponentStatusNotificationResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentStatusNotificationResponseType")
public class ComponentStatusNotificationResponseType implements Serializable {

    /**
     * The schema sequence is empty and the class has no fields, so an instance marshals to an
     * element with no children. Its presence in a response is the only information it holds.
     */
    private static final long serialVersionUID = 1L;
}
