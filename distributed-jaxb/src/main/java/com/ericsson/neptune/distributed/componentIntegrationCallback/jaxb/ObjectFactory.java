package com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the
 * com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ErrorResponse_QNAME = new QName("http://www.vendor.example/neptune/webservices/componentIntegrationCallback", "errorResponse");
    private final static QName _OnNotificationResponse_QNAME = new QName("http://www.vendor.example/neptune/webservices/componentIntegrationCallback", "onNotificationResponse");
    private final static QName _OnNotificationRequest_QNAME = new QName("http://www.vendor.example/neptune/webservices/componentIntegrationCallback", "onNotificationRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ErrorResponseType }
     *
     */
    public ErrorResponseType createErrorResponseType() {
        return new ErrorResponseType();
    }

    /**
     * Create an instance of {@link ErrorMessageType }
     *
     */
    public ErrorMessageType createErrorMessageType() {
        return new ErrorMessageType();
    }

    /**
     * Create an instance of {@link OnNotificationResponseType }
     *
     */
    public OnNotificationResponseType createOnNotificationResponseType() {
        return new OnNotificationResponseType();
    }

    /**
     * Create an instance of {@link ComponentStatusNotificationResponseType }
     * 
     */
    public ComponentStatusNotificationResponseType createComponentStatusNotificationResponseType() {
        return new ComponentStatusNotificationResponseType();
    }

    /**
     * Create an instance of {@link OnNotificationRequestType }
     *
     */
    public OnNotificationRequestType createOnNotificationRequestType() {
        return new OnNotificationRequestType();
    }

    /**
     * Create an instance of {@link ComponentStatusNotificationType }
     *
     */
    public ComponentStatusNotificationType createComponentStatusNotificationType() {
        return new ComponentStatusNotificationType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ErrorResponseType }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://www.vendor.example/neptune/webservices/componentIntegrationCallback", name = "errorResponse")
    public JAXBElement<ErrorResponseType> createErrorResponse(ErrorResponseType value) {
        // None of the types here carry @XmlRootElement. This wrapper supplies the root element
        // name "errorResponse" so the value can be marshalled. A null scope means a global
        // element.
        return new JAXBElement<ErrorResponseType>(_ErrorResponse_QNAME, ErrorResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OnNotificationResponseType }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://www.vendor.example/neptune/webservices/componentIntegrationCallback", name = "onNotificationResponse")
    public JAXBElement<OnNotificationResponseType> createOnNotificationResponse(OnNotificationResponseType value) {
        // This wraps the value as the root element "onNotificationResponse". The wrapped type's
        // own "response" child must still be set for the required element to appear.
        return new JAXBElement<OnNotificationResponseType>(_OnNotificationResponse_QNAME, OnNotificationResponseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OnNotificationRequestType }{@code >}
     *
     */
    @XmlElementDecl(namespace = "http://www.vendor.example/neptune/webservices/componentIntegrationCallback", name = "onNotificationRequest")
    public JAXBElement<OnNotificationRequestType> createOnNotificationRequest(OnNotificationRequestType value) {
        // This wraps the value as the root element "onNotificationRequest". This is the form in
        // which a status notification is sent as a whole document.
        return new JAXBElement<OnNotificationRequestType>(_OnNotificationRequest_QNAME, OnNotificationRequestType.class, null, value);
    }

}
