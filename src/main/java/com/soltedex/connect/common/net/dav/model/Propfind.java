package com.soltedex.connect.common.net.dav.model;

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
 *       &lt;choice>
 *         &lt;element ref="{DAV:}allprop"/>
 *         &lt;element ref="{DAV:}propname"/>
 *         &lt;element ref="{DAV:}prop"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "allprop", "propname", "prop" })
@XmlRootElement(name = "propfind")
public class Propfind
{

    // The schema allows exactly one of allprop, propname and prop, but the class does not enforce
    // this. All three can be set at once or all left null, and every non-null field is marshalled.
    protected Allprop allprop;
    // Propname has no content, so a non-null instance is written as an empty propname element that
    // acts as a flag.
    protected Propname propname;
    // When this is set, prop lists the requested property names. The values inside prop are
    // usually left empty.
    protected Prop prop;

    /**
     * Gets the value of the allprop property.
     * 
     * @return possible object is {@link Allprop }
     * 
     */
    public Allprop getAllprop()
    {
        // Null means no allprop element was present. Use a null check to tell which of the three
        // choices a parsed request made.
        return allprop;
    }

    /**
     * Sets the value of the allprop property.
     * 
     * @param value
     *            allowed object is {@link Allprop }
     * 
     */
    public void setAllprop(Allprop value)
    {
        // Setting this does not clear propname or prop. Callers must reset the other two
        // themselves to keep a single choice.
        this.allprop = value;
    }

    /**
     * Gets the value of the propname property.
     * 
     * @return possible object is {@link Propname }
     * 
     */
    public Propname getPropname()
    {
        return propname;
    }

    /**
     * Sets the value of the propname property.
     * 
     * @param value
     *            allowed object is {@link Propname }
     * 
     */
    public void setPropname(Propname value)
    {
        this.propname = value;
    }

    /**
     * Gets the value of the prop property.
     * 
     * @return possible object is {@link Prop }
     * 
     */
    public Prop getProp()
    {
        // Null unless a prop element was given. When it is non-null, its typed fields show which
        // named properties were requested.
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
        this.prop = value;
    }

}
