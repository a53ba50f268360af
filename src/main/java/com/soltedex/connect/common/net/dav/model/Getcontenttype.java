package com.soltedex.connect.common.net.dav.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Content-Type of the resource (RFC 4918 15.5).
 *
 * <pre>
 * &lt;element name="getcontenttype">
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
@XmlRootElement(name = "getcontenttype")
public class Getcontenttype
{
    @XmlMixed
    protected List<String> content;

    /**
     * Gets the text of the element, one String per text node; the live list, not a copy.
     *
     * @return the text nodes, empty when the element is empty
     */
    public List<String> getContent()
    {
        if (content == null)
        {
            content = new ArrayList<String>();
        }
        return content;
    }
}
