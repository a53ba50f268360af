package com.soltedex.connect.common.net.dav.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{DAV:}write"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "write" })
@XmlRootElement(name = "locktype")
public class Locktype
{

    // required = true covers the generated schema and the marshalled form. JAXB does not enforce
    // it on this field during ordinary unmarshalling, so write can still be null here.
    @XmlElement(required = true)
    protected Write write;

    /**
     * Gets the value of the write property.
     * 
     * @return possible object is {@link Write }
     * 
     */
    public Write getWrite()
    {
        // Null unless setWrite was called or a write element was unmarshalled. Callers must handle
        // null.
        return write;
    }

    /**
     * Sets the value of the write property.
     * 
     * @param value
     *            allowed object is {@link Write }
     * 
     */
    public void setWrite(Write value)
    {
        // Passing null clears the element, which leaves this locktype without the write child the
        // schema requires.
        this.write = value;
    }

}
