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
 *         &lt;element ref="{DAV:}lockentry" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "lockentry" })
@XmlRootElement(name = "supportedlock")
public class Supportedlock
{

    // Stays null until getLockentry is first called or until unmarshalling finds a lockentry
    // element. With no lockentry children, a freshly unmarshalled object may still hold null here.
    protected List<Lockentry> lockentry;

    /**
     * Gets the value of the lockentry property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the lockentry property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getLockentry().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Lockentry }
     * 
     * 
     */
    public List<Lockentry> getLockentry()
    {
        // Lazy creation means a caller never sees null. Calling the getter on an empty object,
        // however, puts an empty list into the object before it is marshalled.
        if(lockentry == null)
        {
            lockentry = new ArrayList<Lockentry>();
        }
        // The live list is returned, not a copy, so adding to it or removing from it changes what
        // gets marshalled.
        return lockentry;
    }
}
