package com.soltedex.connect.common.net.dav.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The content of the properties whose value is text (mixed content of the anyType); not an
 * element itself, each subclass binds its own.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class TextProperty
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
