package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Type used to describe a component in requests to the registry.
 *       
 * 
 * <p>Java class for ComponentType.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentType")
@XmlSeeAlso({ RegisteredComponentType.class })
public class ComponentType implements Serializable {

   private static final long serialVersionUID = 1L;

}
