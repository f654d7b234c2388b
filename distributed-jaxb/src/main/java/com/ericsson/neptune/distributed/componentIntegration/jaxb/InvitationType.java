package com.ericsson.neptune.distributed.componentIntegration.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for InvitationType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InvitationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="Application"/>
 *         &lt;element ref="Credentials"/>
 *         &lt;element name="ServiceRegistryURI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *         &lt;element name="CallbackURI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvitationType", propOrder = {
    "application",
    "credentials",
    "serviceRegistryURI",
    "callbackURI"
})
public class InvitationType implements Serializable {

    // A fixed serialVersionUID keeps serialized instances compatible across builds. Change it only
    // for an incompatible field change.
    private static final long serialVersionUID = 1L;
    // Each field needs an explicit name because the XML elements are capitalised and the fields
    // are not. The class propOrder lists field names in the schema's sequence order, so renaming a
    // field means updating propOrder too.
    @XmlElement(name = "Application", required = true)
    protected String application;
    // Credentials is a nested complex element. "required" only describes the schema. A null value
    // is simply left out when marshalling, unless a schema is set on the marshaller for
    // validation.
    @XmlElement(name = "Credentials", required = true)
    protected CredentialsType credentials;
    // The anyURI value is held as a plain String. Nothing here parses or checks it, so a malformed
    // URI passes straight through to the XML.
    @XmlElement(name = "ServiceRegistryURI", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String serviceRegistryURI;
    // Same handling as ServiceRegistryURI: an unchecked String that is written out as given, and
    // left out when null.
    @XmlElement(name = "CallbackURI", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String callbackURI;

    /**
     * Gets the value of the application property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getApplication() {
        return application;
    }

    /**
     * Sets the value of the application property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setApplication(String value) {
        this.application = value;
    }

    /**
     * Gets the value of the credentials property.
     * 
     * @return
     *         possible object is
     *         {@link CredentialsType }
     * 
     */
    public CredentialsType getCredentials() {
        return credentials;
    }

    /**
     * Sets the value of the credentials property.
     * 
     * @param value
     *            allowed object is
     *            {@link CredentialsType }
     * 
     */
    public void setCredentials(CredentialsType value) {
        this.credentials = value;
    }

    /**
     * Gets the value of the serviceRegistryURI property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getServiceRegistryURI() {
        return serviceRegistryURI;
    }

    /**
     * Sets the value of the serviceRegistryURI property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setServiceRegistryURI(String value) {
        this.serviceRegistryURI = value;
    }

    /**
     * Gets the value of the callbackURI property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getCallbackURI() {
        return callbackURI;
    }

    /**
     * Sets the value of the callbackURI property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setCallbackURI(String value) {
        this.callbackURI = value;
    }

}
