/*
 * Binds one registry service entry with no mapped content, so it reads and writes as an empty
 * element.
 */
package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         A service of a component.
 *       
 * 
 * <p>Java class for ServiceType.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceType")
public class ServiceType implements Serializable {

   /**
    * Fixed, so Java serialization does not derive the id from the class's shape.
    */
   private static final long serialVersionUID = 1L;

}
