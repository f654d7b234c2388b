/**
 * Places this package's JAXB elements in the componentIntegration namespace, so local elements
 * such as CallbackURI are namespace-qualified too.
 */
@XmlSchema(namespace = "http://www.vendor.example/neptune/webservices/componentIntegration", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ericsson.neptune.distributed.componentIntegration.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
