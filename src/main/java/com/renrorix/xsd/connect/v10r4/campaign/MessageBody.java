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
@XmlRootElement(name = "MessageBody")
public class MessageBody {

    /**
     * content is an anyURI string, so it is stored as a reference and not as inline body text.
     */
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String content;
    /**
     * emailClientType is taken as raw text with no type checking, because of the anySimpleType
     * mapping.
     */
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String emailClientType;
    /**
     * status and type are primitive ints and read as 0 when missing from unvalidated input.
     */
    @XmlAttribute(required = true)
    protected int status;
    @XmlAttribute(required = true)
    protected int type;

    /**
     * @return possible object is {@link String}
     */
    public String getContent() {
        return content;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setContent(String value) {
        this.content = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getEmailClientType() {
        return emailClientType;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setEmailClientType(String value) {
        this.emailClientType = value;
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

}
