package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 
 *       Contains JAXBElement factory methods for each JAXB mapped type in the
 *       schema derived class.
 *     
 * 
 */
@XmlRegistry
public class ObjectFactory {

   private final static QName _GetComponentsResponse_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "getComponentsResponse");
   private final static QName _RegisterComponentServiceRequest_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "registerComponentServiceRequest");
   private final static QName _RegisterComponentRequest_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "registerComponentRequest");
   private final static QName _RemoveComponentServiceResponse_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "removeComponentServiceResponse");
   private final static QName _RemoveComponentResponse_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "removeComponentResponse");
   /**
    * errorResponse wraps ErrorResponseType, whose list holds one or more ErrorMessageType entries.
    */
   private final static QName _ErrorResponse_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "errorResponse");
   private final static QName _RegisterComponentServiceResponse_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "registerComponentServiceResponse");
   private final static QName _GetComponentServiceResponse_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "getComponentServiceResponse");
   private final static QName _RegisterComponentResponse_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "registerComponentResponse");
   private final static QName _GetComponentResponse_QNAME = new QName(
      "http://www.ericsson.com/neptune/webservices/serviceRegistry", "getComponentResponse");

   /**
    * Create a new ObjectFactory that can be used to create new instances of schema
    * derived classes for package: com.ericsson.neptune.distributed.serviceRegistry.jaxb
    * 
    */
   public ObjectFactory() {
   }

   /**
    * Create an instance of {@link RemoveComponentResponseType }
    * 
    */
   public RemoveComponentResponseType createRemoveComponentResponseType() {
      // A JAXBContext built from this package name finds this class through @XmlRegistry. Every
      // type reachable from these methods then becomes known to that context.
      return new RemoveComponentResponseType();
   }

   /**
    * Create an instance of {@link ServiceListType }
    * 
    */
   public ServiceListType createServiceListType() {
      return new ServiceListType();
   }

   /**
    * Create an instance of {@link ErrorMessageType }
    * 
    */
   public ErrorMessageType createErrorMessageType() {
      // ErrorMessageType is the item type of ErrorResponseType's error list. Add instances through
      // getError(), since that list has no setter.
      return new ErrorMessageType();
   }

   /**
    * Create an instance of {@link GetComponentResponseType }
    * 
    */
   public GetComponentResponseType createGetComponentResponseType() {
      return new GetComponentResponseType();
   }

   /**
    * Create an instance of {@link RegisterComponentRequestType }
    * 
    */
   public RegisterComponentRequestType createRegisterComponentRequestType() {
      return new RegisterComponentRequestType();
   }

   /**
    * Create an instance of {@link GetComponentServiceResponseType }
    * 
    */
   public GetComponentServiceResponseType createGetComponentServiceResponseType() {
      return new GetComponentServiceResponseType();
   }

   /**
    * Create an instance of {@link RegisterComponentServiceRequestType }
    * 
    */
   public RegisterComponentServiceRequestType createRegisterComponentServiceRequestType() {
      return new RegisterComponentServiceRequestType();
   }

   /**
    * Create an instance of {@link GetComponentsResponseType }
    * 
    */
   public GetComponentsResponseType createGetComponentsResponseType() {
      return new GetComponentsResponseType();
   }

   /**
    * Create an instance of {@link ServiceType }
    * 
    */
   public ServiceType createServiceType() {
      return new ServiceType();
   }

   /**
    * Create an instance of {@link ComponentType }
    * 
    */
   public ComponentType createComponentType() {
      // ComponentType is the form sent in requests. RegisteredComponentType extends it, adding
      // status and serviceCount.
      return new ComponentType();
   }

   /**
    * Create an instance of {@link RegisterComponentServiceResponseType }
    * 
    */
   public RegisterComponentServiceResponseType createRegisterComponentServiceResponseType() {
      return new RegisterComponentServiceResponseType();
   }

   /**
    * Create an instance of {@link RegisterComponentResponseType }
    * 
    */
   public RegisterComponentResponseType createRegisterComponentResponseType() {
      return new RegisterComponentResponseType();
   }

   /**
    * Create an instance of {@link RemoveComponentServiceResponseType }
    * 
    */
   public RemoveComponentServiceResponseType createRemoveComponentServiceResponseType() {
      return new RemoveComponentServiceResponseType();
   }

   /**
    * Create an instance of {@link RegisteredComponentType }
    * 
    */
   public RegisteredComponentType createRegisteredComponentType() {
      // Prefer this type for responses that report registry state. Its inherited ComponentType
      // fields are marshalled before status and serviceCount.
      return new RegisteredComponentType();
   }

   /**
    * Create an instance of {@link ErrorResponseType }
    * 
    */
   public ErrorResponseType createErrorResponseType() {
      return new ErrorResponseType();
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link GetComponentsResponseType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "getComponentsResponse")
   public JAXBElement<GetComponentsResponseType> createGetComponentsResponse(final GetComponentsResponseType value) {
      // None of these types carry @XmlRootElement, so marshalling one directly fails. Wrap it with
      // the matching create method to give it a root element name. A null scope makes JAXBElement
      // treat the element as global.
      return new JAXBElement<GetComponentsResponseType>(_GetComponentsResponse_QNAME,
         GetComponentsResponseType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link RegisterComponentServiceRequestType }
    * {@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "registerComponentServiceRequest")
   public JAXBElement<RegisterComponentServiceRequestType> createRegisterComponentServiceRequest(
      final RegisterComponentServiceRequestType value) {
      // The request elements wrap ComponentType-based types, which have no status. The matching
      // response elements carry RegisteredComponentType instead.
      return new JAXBElement<RegisterComponentServiceRequestType>(_RegisterComponentServiceRequest_QNAME,
         RegisterComponentServiceRequestType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link RegisterComponentRequestType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "registerComponentRequest")
   public JAXBElement<RegisterComponentRequestType> createRegisterComponentRequest(
      final RegisterComponentRequestType value) {
      return new JAXBElement<RegisterComponentRequestType>(_RegisterComponentRequest_QNAME,
         RegisterComponentRequestType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link RemoveComponentServiceResponseType }
    * {@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "removeComponentServiceResponse")
   public JAXBElement<RemoveComponentServiceResponseType> createRemoveComponentServiceResponse(
      final RemoveComponentServiceResponseType value) {
      // This response carries a plain ComponentType, unlike the register and get responses, which
      // use RegisteredComponentType.
      return new JAXBElement<RemoveComponentServiceResponseType>(_RemoveComponentServiceResponse_QNAME,
         RemoveComponentServiceResponseType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link RemoveComponentResponseType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "removeComponentResponse")
   public JAXBElement<RemoveComponentResponseType> createRemoveComponentResponse(
      final RemoveComponentResponseType value) {
      // The wrapped type has no fields, so this produces an element with no child content.
      return new JAXBElement<RemoveComponentResponseType>(_RemoveComponentResponse_QNAME,
         RemoveComponentResponseType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link ErrorResponseType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "errorResponse")
   public JAXBElement<ErrorResponseType> createErrorResponse(final ErrorResponseType value) {
      // The error body uses the same wrapping as the other elements. Without it, an
      // ErrorResponseType cannot be marshalled as a document root.
      return new JAXBElement<ErrorResponseType>(_ErrorResponse_QNAME, ErrorResponseType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link RegisterComponentServiceResponseType }
    * {@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "registerComponentServiceResponse")
   public JAXBElement<RegisterComponentServiceResponseType> createRegisterComponentServiceResponse(
      final RegisterComponentServiceResponseType value) {
      return new JAXBElement<RegisterComponentServiceResponseType>(_RegisterComponentServiceResponse_QNAME,
         RegisterComponentServiceResponseType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link GetComponentServiceResponseType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "getComponentServiceResponse")
   public JAXBElement<GetComponentServiceResponseType> createGetComponentServiceResponse(
      final GetComponentServiceResponseType value) {
      return new JAXBElement<GetComponentServiceResponseType>(_GetComponentServiceResponse_QNAME,
         GetComponentServiceResponseType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link RegisterComponentResponseType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "registerComponentResponse")
   public JAXBElement<RegisterComponentResponseType> createRegisterComponentResponse(
      final RegisterComponentResponseType value) {
      return new JAXBElement<RegisterComponentResponseType>(_RegisterComponentResponse_QNAME,
         RegisterComponentResponseType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link GetComponentResponseType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", name = "getComponentResponse")
   public JAXBElement<GetComponentResponseType> createGetComponentResponse(final GetComponentResponseType value) {
      // The element name getComponentResponse comes from the QName above, not from the class name
      // GetComponentResponseType.
      return new JAXBElement<GetComponentResponseType>(_GetComponentResponse_QNAME,
         GetComponentResponseType.class, null, value);
   }

}
