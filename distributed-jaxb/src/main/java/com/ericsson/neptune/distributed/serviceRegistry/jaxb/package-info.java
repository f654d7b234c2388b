/**
 * Puts this package's JAXB elements in one schema namespace, and QUALIFIED makes nested elements
 * carry it as well.
 */
@XmlSchema(namespace = "http://www.ericsson.com/neptune/webservices/serviceRegistry", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
