package com.soltedex.connect.common.net.dav.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{DAV:}activelock" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "activelock" })
@XmlRootElement(name = "lockdiscovery")
public class Lockdiscovery
{

    // Stays null until getActivelock is first called or until unmarshalling finds an activelock
    // element. With no activelock children, a freshly unmarshalled object may still hold null
    // here.
    protected List<Activelock> activelock;

    /**
     * Gets the value of the activelock property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the activelock property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getActivelock().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Activelock }
     * 
     * 
     */
    public List<Activelock> getActivelock()
    {
        // Lazy creation means a caller never sees null. Calling the getter on an empty object,
        // however, puts an empty list into the object before it is marshalled.
        if(activelock == null)
        {
            activelock = new ArrayList<Activelock>();
        }
        // The live list is returned, not a copy, so adding to it or removing from it changes what
        // gets marshalled.
        return activelock;
    }
}
