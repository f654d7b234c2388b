package com.ericsson.neptune.distributed.componentIntegration.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ErrorMessageType complex type.
 * 
 * <p>
 * An error message of an error response.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorMessageType")
public class ErrorMessageType implements Serializable {

    private static final long serialVersionUID = 1L;
}
