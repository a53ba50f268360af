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
@XmlRootElement(name = "Interaction")
public class Interaction {

    /**
     * name is taken as raw text because of the anySimpleType mapping.
     */
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    @XmlAttribute
    protected String description;
    @XmlAttribute
    protected String message;
    /**
     * sendingMode, status and type are required primitive ints, so each reads as 0 when missing
     * and the input is not validated.
     */
    @XmlAttribute(required = true)
    protected int sendingMode;
    @XmlAttribute(required = true)
    protected int status;
    @XmlAttribute(required = true)
    protected int type;
    /**
     * mailfarm is required by the schema but is a reference type, so it is still null when the
     * attribute is absent and the input is not validated.
     */
    @XmlAttribute(required = true)
    protected String mailfarm;
    /**
     * segment is an optional name string and stays null when absent.
     */
    @XmlAttribute
    protected String segment;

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
     * @return possible object is {@link String}
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * @return possible object is {@link int}
     */
    public int getSendingMode() {
        return sendingMode;
    }

    /**
     * @param value allowed object is {@link int}
     */
    public void setSendingMode(int value) {
        this.sendingMode = value;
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
     * @return possible object is {@link String}
     */
    public String getMailfarm() {
        return mailfarm;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setMailfarm(String value) {
        this.mailfarm = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getSegment() {
        return segment;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setSegment(String value) {
        this.segment = value;
    }

}
