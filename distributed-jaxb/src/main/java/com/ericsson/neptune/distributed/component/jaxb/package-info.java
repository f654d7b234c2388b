/**
 * Places this package's XML types in one namespace and qualifies local elements.
 */
@XmlSchema(namespace = "http://www.vendor.example/component", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
