package com.ericsson.neptune.distributed.componentIntegration.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for InvitationResponseType complex type.
 * 
 * <p>
 * The response to an invitation.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvitationResponseType")
public class InvitationResponseType implements Serializable {

    private static final long serialVersionUID = 1L;
}
