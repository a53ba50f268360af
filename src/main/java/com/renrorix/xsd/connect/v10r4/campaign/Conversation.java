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
@XmlRootElement(name = "Conversation")
public class Conversation {

    /**
     * The companyId and departmentId attributes are primitive longs, so an absent attribute reads
     * as 0 rather than null.
     */
    @XmlAttribute(required = true)
    protected long companyId;
    @XmlAttribute(required = true)
    protected long departmentId;
    /**
     * The name and description attributes are optional and stay null when absent.
     */
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String description;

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

}
