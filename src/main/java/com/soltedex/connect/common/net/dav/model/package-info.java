/**
 * Places this package's JAXB elements in the DAV: namespace, with child elements qualified too.
 */
@XmlSchema(namespace = "DAV:", elementFormDefault = XmlNsForm.QUALIFIED)
package com.soltedex.connect.common.net.dav.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
