package com.soltedex.connect.common.net.dav.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Content-Length of the resource in bytes (RFC 4918 15.4), as text.
 *
 * <pre>
 * &lt;element name="getcontentlength">
 *   &lt;complexType mixed="true">
 *     &lt;complexContent>
 *       &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"/>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content" })
@XmlRootElement(name = "getcontentlength")
public class Getcontentlength extends TextProperty
{
}
