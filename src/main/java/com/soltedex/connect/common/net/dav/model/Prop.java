package com.soltedex.connect.common.net.dav.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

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
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{DAV:}creationdate"/>
 *         &lt;element ref="{DAV:}displayname"/>
 *         &lt;element ref="{DAV:}getcontentlanguage"/>
 *         &lt;element ref="{DAV:}getcontentlength"/>
 *         &lt;element ref="{DAV:}getcontenttype"/>
 *         &lt;element ref="{DAV:}getetag"/>
 *         &lt;element ref="{DAV:}getlastmodified"/>
 *         &lt;element ref="{DAV:}lockdiscovery"/>
 *         &lt;element ref="{DAV:}resourcetype"/>
 *         &lt;element ref="{DAV:}supportedlock"/>
 *         &lt;any/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "prop")
public class Prop
{

    // Each typed property is a single field, even though the schema wraps them in an unbounded
    // choice. If a property element repeats, it is not kept as a list. Each repeat overwrites the
    // same field, so only the last one unmarshalled remains.
    protected Creationdate creationdate;
    // Every typed field is null when its element is absent. A null field is left out when
    // marshalling, so the prop element can list only the requested properties.
    protected Displayname displayname;
    protected Getcontentlanguage getcontentlanguage;
    protected Getcontentlength getcontentlength;
    protected Getcontenttype getcontenttype;
    protected Getetag getetag;
    protected Getlastmodified getlastmodified;
    // The same Lockdiscovery type can also be unmarshalled as its own root element. Here it sits
    // nested inside prop.
    protected Lockdiscovery lockdiscovery;
    protected Resourcetype resourcetype;
    protected Supportedlock supportedlock;
    // Child elements that match none of the typed fields above are collected here as raw DOM
    // Elements. They keep their own namespace and content. Without this field those unknown
    // properties would be lost on unmarshal.
    @XmlAnyElement
    protected List<Element> any;

    /**
     * Gets the value of the creationdate property.
     * 
     * @return possible object is {@link Creationdate }
     * 
     */
    public Creationdate getCreationdate()
    {
        // This getter and the others below return null when the property was neither set nor
        // present in the XML.
        return creationdate;
    }

    /**
     * Sets the value of the creationdate property.
     * 
     * @param value
     *            allowed object is {@link Creationdate }
     * 
     */
    public void setCreationdate(Creationdate value)
    {
        // Passing null removes the creationdate element from the marshalled output.
        this.creationdate = value;
    }

    /**
     * Gets the value of the displayname property.
     * 
     * @return possible object is {@link Displayname }
     * 
     */
    public Displayname getDisplayname()
    {
        return displayname;
    }

    /**
     * Sets the value of the displayname property.
     * 
     * @param value
     *            allowed object is {@link Displayname }
     * 
     */
    public void setDisplayname(Displayname value)
    {
        this.displayname = value;
    }

    /**
     * Gets the value of the getcontentlanguage property.
     * 
     * @return possible object is {@link Getcontentlanguage }
     * 
     */
    public Getcontentlanguage getGetcontentlanguage()
    {
        return getcontentlanguage;
    }

    /**
     * Sets the value of the getcontentlanguage property.
     * 
     * @param value
     *            allowed object is {@link Getcontentlanguage }
     * 
     */
    public void setGetcontentlanguage(Getcontentlanguage value)
    {
        this.getcontentlanguage = value;
    }

    /**
     * Gets the value of the getcontentlength property.
     * 
     * @return possible object is {@link Getcontentlength }
     * 
     */
    public Getcontentlength getGetcontentlength()
    {
        return getcontentlength;
    }

    /**
     * Sets the value of the getcontentlength property.
     * 
     * @param value
     *            allowed object is {@link Getcontentlength }
     * 
     */
    public void setGetcontentlength(Getcontentlength value)
    {
        this.getcontentlength = value;
    }

    /**
     * Gets the value of the getcontenttype property.
     * 
     * @return possible object is {@link Getcontenttype }
     * 
     */
    public Getcontenttype getGetcontenttype()
    {
        return getcontenttype;
    }

    /**
     * Sets the value of the getcontenttype property.
     * 
     * @param value
     *            allowed object is {@link Getcontenttype }
     * 
     */
    public void setGetcontenttype(Getcontenttype value)
    {
        this.getcontenttype = value;
    }

    /**
     * Gets the value of the getetag property.
     * 
     * @return possible object is {@link Getetag }
     * 
     */
    public Getetag getGetetag()
    {
        return getetag;
    }

    /**
     * Sets the value of the getetag property.
     * 
     * @param value
     *            allowed object is {@link Getetag }
     * 
     */
    public void setGetetag(Getetag value)
    {
        this.getetag = value;
    }

    /**
     * Gets the value of the getlastmodified property.
     * 
     * @return possible object is {@link Getlastmodified }
     * 
     */
    public Getlastmodified getGetlastmodified()
    {
        return getlastmodified;
    }

    /**
     * Sets the value of the getlastmodified property.
     * 
     * @param value
     *            allowed object is {@link Getlastmodified }
     * 
     */
    public void setGetlastmodified(Getlastmodified value)
    {
        this.getlastmodified = value;
    }

    /**
     * Gets the value of the lockdiscovery property.
     * 
     * @return possible object is {@link Lockdiscovery }
     * 
     */
    public Lockdiscovery getLockdiscovery()
    {
        // This is the same Lockdiscovery instance held by the field, not a copy. Changing its
        // activelock list changes this prop.
        return lockdiscovery;
    }

    /**
     * Sets the value of the lockdiscovery property.
     * 
     * @param value
     *            allowed object is {@link Lockdiscovery }
     * 
     */
    public void setLockdiscovery(Lockdiscovery value)
    {
        this.lockdiscovery = value;
    }

    /**
     * Gets the value of the resourcetype property.
     * 
     * @return possible object is {@link Resourcetype }
     * 
     */
    public Resourcetype getResourcetype()
    {
        return resourcetype;
    }

    /**
     * Sets the value of the resourcetype property.
     * 
     * @param value
     *            allowed object is {@link Resourcetype }
     * 
     */
    public void setResourcetype(Resourcetype value)
    {
        this.resourcetype = value;
    }

    /**
     * Gets the value of the supportedlock property.
     * 
     * @return possible object is {@link Supportedlock }
     * 
     */
    public Supportedlock getSupportedlock()
    {
        return supportedlock;
    }

    /**
     * Sets the value of the supportedlock property.
     * 
     * @param value
     *            allowed object is {@link Supportedlock }
     * 
     */
    public void setSupportedlock(Supportedlock value)
    {
        this.supportedlock = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the any property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAny().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Element }
     * 
     * 
     */
    public List<Element> getAny()
    {
        // Created lazily, so callers never need a null check. Calling getAny on an empty prop
        // leaves an empty list in place. That list marshals to no elements.
        if(any == null)
        {
            any = new ArrayList<Element>();
        }
        // The live list is returned. Elements added to it must be DOM Elements, and they are
        // written out in list order after the typed properties.
        return this.any;
    }

}
