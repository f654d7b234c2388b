package com.ericsson.neptune.distributed.componentIntegration.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CredentialsType complex type.
 * 
 * <p>
 * The credentials sent with an invitation.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CredentialsType")
public class CredentialsType implements Serializable {

    private static final long serialVersionUID = 1L;
}
