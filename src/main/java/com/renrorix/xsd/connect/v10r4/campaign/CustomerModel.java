package com.renrorix.xsd.connect.v10r4.campaign;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The attributes that AudienceModel and SegmentationModel share; not an element itself.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CustomerModel {

    @XmlAttribute(required = true)
    protected long companyId;
    @XmlAttribute(required = true)
    protected long departmentId;
    @XmlAttribute(required = true)
    protected String name;
    /**
     * The only optional attribute here; it stays null when absent.
     */
    @XmlAttribute
    protected String description;
    /**
     * Bare int codes whose meaning is not set here. A missing attribute reads as 0, the same as an
     * explicit 0.
     */
    @XmlAttribute(required = true)
    protected int type;
    @XmlAttribute(required = true)
    protected int status;
    // Being a primitive boolean, seeded reads false when the attribute is missing.
    @XmlAttribute(required = true)
    protected boolean seeded;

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
