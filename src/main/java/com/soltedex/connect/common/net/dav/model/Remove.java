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
 *         &lt;element ref="{DAV:}prop"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "prop" })
@XmlRootElement(name = "remove")
public class Remove
{

    // required = true shapes the schema, but unmarshalling does not reject a remove element that
    // has no prop. In that case the field stays null.
    @XmlElement(required = true)
    protected Prop prop;

    /**
     * Gets the value of the prop property.
     * 
     * @return possible object is {@link Prop }
     * 
     */
    public Prop getProp()
    {
        // Can return null when a remove element had no prop child, so callers should check the
        // result before use.
        return prop;
    }

    /**
     * Sets the value of the prop property.
     * 
     * @param value
     *            allowed object is {@link Prop }
     * 
     */
    public void setProp(Prop value)
    {
        // The Prop is stored by reference, not copied. Changes made to it later by the caller
        // appear here as well.
        this.prop = value;
    }

}
