package com.soltedex.connect.common.net.dav.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A kind of lock that the resource supports (RFC 4918 14.10): its scope (exclusive or shared)
 * and type.
 *
 * <pre>
 * &lt;element name="lockentry">
 *   &lt;complexType>
 *     &lt;complexContent>
 *       &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *         &lt;sequence>
 *           &lt;element name="lockscope">(exclusive | shared)&lt;/element>
 *           &lt;element ref="{DAV:}locktype"/>
 *         &lt;/sequence>
 *       &lt;/restriction>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "lockscope", "locktype" })
@XmlRootElement(name = "lockentry")
public class Lockentry extends LockScopeAndType
{
    public void setLocktype(Locktype value)
    {
        this.locktype = value;
    }
}
