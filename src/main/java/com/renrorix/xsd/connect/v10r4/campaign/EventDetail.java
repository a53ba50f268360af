package com.renrorix.xsd.connect.v10r4.campaign;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "EventDetail")
public class EventDetail {

    // An event detail belongs to the Event element that holds it, so it carries no company ID of
    // its own.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    // The data type code of the parameter; a missing attribute reads as 0.
    @XmlAttribute(required = true)
    protected int type;
    /**
     * A primitive boolean, so a missing seeded attribute reads false, as in Attribute.
     */
    @XmlAttribute(required = true)
    protected boolean seeded;

    /**
     * @return possible object is {@link String}
     */
    public String getName() {
        // The schema types this as anySimpleType, yet the Java side always sees it as a String.
        return name;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * @return possible object is {@link int}
     */
    public int getType() {
        return type;
    }

    /**
     * @param value allowed object is {@link int}
     */
    public void setType(int value) {
        this.type = value;
    }

    /**
     * @return possible object is {@link boolean}
     */
    public boolean isSeeded() {
        return seeded;
    }

    /**
     * @param value allowed object is {@link boolean}
     */
    public void setSeeded(boolean value) {
        this.seeded = value;
    }

}
