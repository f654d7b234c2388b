package com.ericsson.neptune.distributed.componentIntegration.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the com.ericsson.neptune.distributed.componentIntegration.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Errors_QNAME = new QName("http://www.vendor.example/neptune/webservices/componentIntegration", "Errors");
    /**
     * The QName for the root element "Invitation". It uses the same namespace rule as Errors.
     */
    private final static QName _Invitation_QNAME = new QName("http://www.vendor.example/neptune/webservices/componentIntegration", "Invitation");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: com.ericsson.neptune.distributed.componentIntegration.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ErrorMessageType }
     * 
     */
    public ErrorMessageType createErrorMessageType() {
        return new ErrorMessageType();
    }

    /**
     * Create an instance of {@link InvitationResponseType }
     * 
     */
    public InvitationResponseType createInvitationResponseType() {
        return new InvitationResponseType();
    }

    /**
     * Create an instance of {@link CredentialsType }
     * 
     */
    public CredentialsType createCredentialsType() {
        return new CredentialsType();
    }

    /**
     * Create an instance of {@link ErrorResponseType }
     * 
     */
    public ErrorResponseType createErrorResponseType() {
        return new ErrorResponseType();
    }

    /**
     * Create an instance of {@link InvitationType }
     * 
     */
    public InvitationType createInvitationType() {
        return new InvitationType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ErrorResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.vendor.example/neptune/webservices/componentIntegration", name = "Errors")
    public JAXBElement<ErrorResponseType> createErrors(ErrorResponseType value) {
        // ErrorResponseType has no @XmlRootElement, so marshalling it bare fails. Wrapping it here
        // supplies the root element name "Errors". A null scope means a global element.
        return new JAXBElement<ErrorResponseType>(_Errors_QNAME, ErrorResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InvitationType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.vendor.example/neptune/webservices/componentIntegration", name = "Invitation")
    public JAXBElement<InvitationType> createInvitation(InvitationType value) {
        // This wraps an InvitationType as the root element "Invitation". Without this wrapper the
        // type cannot be marshalled on its own, because it has no @XmlRootElement.
        return new JAXBElement<InvitationType>(_Invitation_QNAME, InvitationType.class, null, value);
    }

}
