package com.renrorix.xsd.connect.v10r4.campaign;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "FilterValue")
public class FilterValue {

    /**
     * order is a primitive int, so an absent order reads as 0 and can clash with a real 0.
     */
    @XmlAttribute(required = true)
    protected int order;
    /**
     * value is optional and stays null when absent, which is distinct from an empty string.
     */
    @XmlAttribute
    protected String value;

    /**
     * @return possible object is {@link int}
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param value allowed object is {@link int}
     */
    public void setOrder(int value) {
        this.order = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setValue(String value) {
        this.value = value;
    }

}
