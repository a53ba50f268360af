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
 * The type of a resource (RFC 4918 15.9): a collection holds the collection element; other
 * resource types come as any other elements.
 *
 * <pre>
 * &lt;element name="resourcetype">
 *   &lt;complexType>
 *     &lt;complexContent>
 *       &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *         &lt;sequence>
 *           &lt;element ref="{DAV:}collection" minOccurs="0"/>
 *           &lt;any maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;/sequence>
 *       &lt;/restriction>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "collection", "any" })
@XmlRootElement(name = "resourcetype")
public class Resourcetype
{
    protected Collection collection;

    @XmlAnyElement
    protected List<Element> any;

    /**
     * @return the collection element, null when the resource is not a collection
     */
    public Collection getCollection()
    {
        return collection;
    }

    public void setCollection(Collection value)
    {
        this.collection = value;
    }

    /**
     * @return the other resource type elements; the live list, not a copy
     */
    public List<Element> getAny()
    {
        if (any == null)
        {
            any = new ArrayList<Element>();
        }
        return any;
    }
}
