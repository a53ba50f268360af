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
    "messageParameter"
})
@XmlRootElement(name = "MessageAttachment")
public class MessageAttachment {

    // The MessageParameter elements here apply to this attachment only; MessageContent holds its
    // own separate list.
    @XmlElement(name = "MessageParameter")
    protected List<MessageParameter> messageParameter;
    // The anyURI mapping keeps the content attribute as a string; nothing resolves or checks the
    // URI on unmarshal.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String content;
    @XmlAttribute(required = true)
    protected String name;
    // position is a required primitive int and reads as 0 when missing.
    @XmlAttribute(required = true)
    protected int position;

    /**
     * Gets the value of the messageParameter property.
     * (never null)
     */
    public List<MessageParameter> getMessageParameter() {
        if (messageParameter == null) {
            messageParameter = new ArrayList<MessageParameter>();
        }
        return this.messageParameter;
    }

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
     * @return possible object is {@link int}
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param value allowed object is {@link int}
     */
    public void setPosition(int value) {
        this.position = value;
    }

}
