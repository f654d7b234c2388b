package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         An error message of an error response.
 *       
 * 
 * <p>Java class for ErrorMessageType.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorMessageType")
public class ErrorMessageType implements Serializable {

   private static final long serialVersionUID = 1L;

}
