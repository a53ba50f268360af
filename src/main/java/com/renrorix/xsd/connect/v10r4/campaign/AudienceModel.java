package com.renrorix.xsd.connect.v10r4.campaign;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "filter"
})
@XmlRootElement(name = "AudienceModel")
public class AudienceModel {

    // The audience model's own filters; Campaign elements refer to the model by its name.
    @XmlElement(name = "Filter")
    protected List<Filter> filter;
    @XmlAttribute(required = true)
    protected long companyId;
    @XmlAttribute(required = true)
    protected long departmentId;
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute
    protected String description;
    @XmlAttribute(required = true)
    protected int type;
    @XmlAttribute(required = true)
    protected int status;
    // The event ID is stored as exported; it is not matched to an Event element on import.
    @XmlAttribute(required = true)
    protected long eventId;
    // Being a primitive boolean, seeded reads false when the attribute is missing.
    @XmlAttribute(required = true)
    protected boolean seeded;

    /**
     * Gets the value of the filter property.
     * (never null)
     */
    public List<Filter> getFilter() {
        if (filter == null) {
            filter = new ArrayList<Filter>();
        }
        return this.filter;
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
     * @return possible object is {@link long}
     */
    public long getDepartmentId() {
        return departmentId;
    }

    /**
     * @param value allowed object is {@link long}
     */
    public void setDepartmentId(long value) {
        this.departmentId = value;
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
     * @return possible object is {@link int}
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param value allowed object is {@link int}
     */
    public void setStatus(int value) {
        this.status = value;
    }

    /**
     * @return possible object is {@link long}
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * @param value allowed object is {@link long}
     */
    public void setEventId(long value) {
        this.eventId = value;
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
