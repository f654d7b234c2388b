/*
 * Binds the registry's list of a component's services with no mapped children, so its content is
 * skipped on read.
 */
package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         The services of a component.
 *       
 * 
 * <p>Java class for ServiceListType.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceListType")
public class ServiceListType implements Serializable {

   /**
    * Fixed, so Java serialization does not derive the id from the class's shape.
    */
   private static final long serialVersionUID = 1L;

}
