/**
 * Puts the callback package's elements in its own namespace, and QUALIFIED makes nested elements
 * such as componentName and status carry it too.
 */
@XmlSchema(namespace = "http://www.vendor.example/neptune/webservices/componentIntegrationCallback", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ericsson.neptune.distributed.componentIntegrationCallback.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
