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
@XmlRootElement(name = "Attribute")
public class Attribute {

    // A campaign attribute only names a customer attribute; on import it is matched by name
    // within the campaign's company.
    @XmlAttribute(required = true)
    protected long companyId;
    /**
     * Together with companyId this name is the whole identity of the attribute, since there is no
     * ID of its own. Being a String, it stays null when the XML lacks it.
     */
    @XmlAttribute(required = true)
    protected String name;
    // Being a primitive boolean, seeded reads false when the attribute is missing.
    @XmlAttribute(required = true)
    protected boolean seeded;

    /**
     * @return possible object is {@link long}
     */
    public long getCompanyId() {
        // A primitive long, so a missing companyId reads as 0 rather than null.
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
