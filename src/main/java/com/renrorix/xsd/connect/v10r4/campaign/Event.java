package com.renrorix.xsd.connect.v10r4.campaign;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "eventDetail"
})
@XmlRootElement(name = "Event")
public class Event {

    // EventDetail is the only child element; every other value on this class is an attribute.
    @XmlElement(name = "EventDetail")
    protected List<EventDetail> eventDetail;
    // A required primitive defaults to 0 when the attribute is missing and the input is not
    // validated.
    @XmlAttribute(required = true)
    protected long companyId;
    // The anySimpleType mapping means the value is taken as raw text, with no type checking on
    // unmarshal.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String description;
    // The three flags are primitive booleans, so a missing attribute reads as false.
    @XmlAttribute(required = true)
    protected boolean single;
    @XmlAttribute(required = true)
    protected boolean external;
    @XmlAttribute(required = true)
    protected boolean seeded;

    /**
     * Gets the value of the eventDetail property.
     * (never null)
     */
    public List<EventDetail> getEventDetail() {
        if (eventDetail == null) {
            eventDetail = new ArrayList<EventDetail>();
        }
        return this.eventDetail;
    }

    /**
     * @return possible object is {@link long}
     */
    public long getCompanyId() {
        return companyId;
    }

    /**
     * @param value allowed object is {@link long}
     */
    public void setCompanyId(long value) {
        this.companyId = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getName() {
        return name;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * @return possible object is {@link boolean}
     */
    public boolean isSingle() {
        return single;
    }

    /**
     * @param value allowed object is {@link boolean}
     */
    public void setSingle(boolean value) {
        this.single = value;
    }

    /**
     * @return possible object is {@link boolean}
     */
    public boolean isExternal() {
        return external;
    }

    /**
     * @param value allowed object is {@link boolean}
     */
    public void setExternal(boolean value) {
        this.external = value;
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
