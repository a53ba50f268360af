package com.soltedex.connect.common.net.dav.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A lock held on the resource (RFC 4918 14.1): scope, type, depth, timeout and lock token.
 *
 * <pre>
 * &lt;element name="activelock">
 *   &lt;complexType>
 *     &lt;complexContent>
 *       &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *         &lt;sequence>
 *           &lt;element name="lockscope">(exclusive | shared)&lt;/element>
 *           &lt;element ref="{DAV:}locktype"/>
 *           &lt;element name="depth" type="string"/>
 *           &lt;element name="timeout" type="string" minOccurs="0"/>
 *           &lt;element name="locktoken" minOccurs="0">(href)*&lt;/element>
 *         &lt;/sequence>
 *       &lt;/restriction>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "lockscope", "locktype", "depth", "timeout", "locktoken" })
@XmlRootElement(name = "activelock")
public class Activelock extends LockScopeAndType
{
    // Required by the schema; the others may be absent.
    @XmlElement(required = true)
    protected String depth;

    // Null omits the timeout element.
    protected String timeout;

    @XmlElementWrapper(name = "locktoken")
    @XmlElement(name = "href")
    protected List<String> locktoken;

    /**
     * @return "0", "1" or "infinity"
     */
    public String getDepth()
    {
        return depth;
    }

    /**
     * @return e.g. "Second-3600" or "Infinite", or null
     */
    public String getTimeout()
    {
        return timeout;
    }

    /**
     * @return the lock token URIs; the live list, not a copy
     */
    public List<String> getLocktoken()
    {
        // Created on first call. Adding to the returned list is how tokens are set. A list that
        // stays empty still makes JAXB write an empty locktoken wrapper, where a null list omits
        // it.
        if (locktoken == null)
        {
            locktoken = new ArrayList<String>();
        }
        return locktoken;
    }
}
