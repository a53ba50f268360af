package com.soltedex.connect.common.net.dav.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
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
public class Lockentry
{
    @XmlElementWrapper(name = "lockscope", required = true)
    @XmlElements({ @XmlElement(name = "exclusive", type = Exclusive.class), @XmlElement(name = "shared", type = Shared.class) })
    protected List<Object> lockscope;

    @XmlElement(required = true)
    protected Locktype locktype;

    /**
     * @return the scope: an {@link Exclusive} or a {@link Shared}; the live list, not a copy
     */
    public List<Object> getLockscope()
    {
        if (lockscope == null)
        {
            lockscope = new ArrayList<Object>();
        }
        return lockscope;
    }

    public Locktype getLocktype()
    {
        return locktype;
    }

    public void setLocktype(Locktype value)
    {
        this.locktype = value;
    }
}
