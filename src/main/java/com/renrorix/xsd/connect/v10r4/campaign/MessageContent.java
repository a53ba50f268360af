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
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageBody",
    "messageAttachment",
    "messageParameter"
})
@XmlRootElement(name = "MessageContent")
public class MessageContent {

    // Children are marshalled in propOrder: all MessageBody elements, then MessageAttachment, then
    // MessageParameter.
    @XmlElement(name = "MessageBody")
    protected List<MessageBody> messageBody;
    @XmlElement(name = "MessageAttachment")
    protected List<MessageAttachment> messageAttachment;
    @XmlElement(name = "MessageParameter")
    protected List<MessageParameter> messageParameter;
    // The archive, dynamic and xsl flags are required primitive booleans, so each reads as false
    // when absent.
    @XmlAttribute(required = true)
    protected boolean archive;
    @XmlAttribute(required = true)
    protected boolean dynamic;
    // CollapsedStringAdapter trims leading and trailing whitespace and collapses inner runs of
    // whitespace on read, so "  en  " becomes "en".
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String language;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String receiver;
    @XmlAttribute
    protected String sender;
    // status is a boxed Integer, unlike the int status on MessageBody, so null means the attribute
    // was absent.
    @XmlAttribute
    protected Integer status;
    @XmlAttribute
    protected String subject;
    @XmlAttribute(required = true)
    protected boolean xsl;

    /**
     * Gets the value of the messageBody property.
     * (never null)
     */
    public List<MessageBody> getMessageBody() {
        if (messageBody == null) {
            messageBody = new ArrayList<MessageBody>();
        }
        return this.messageBody;
    }

    /**
     * Gets the value of the messageAttachment property.
     * (never null)
     */
    public List<MessageAttachment> getMessageAttachment() {
        if (messageAttachment == null) {
            messageAttachment = new ArrayList<MessageAttachment>();
        }
        return this.messageAttachment;
    }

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
     * @return possible object is {@link boolean}
     */
    public boolean isArchive() {
        return archive;
    }

    /**
     * @param value allowed object is {@link boolean}
     */
    public void setArchive(boolean value) {
        this.archive = value;
    }

    /**
     * @return possible object is {@link boolean}
     */
    public boolean isDynamic() {
        return dynamic;
    }

    /**
     * @param value allowed object is {@link boolean}
     */
    public void setDynamic(boolean value) {
        this.dynamic = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setLanguage(String value) {
        this.language = value;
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
    public String getReceiver() {
        return receiver;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setReceiver(String value) {
        this.receiver = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getSender() {
        return sender;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setSender(String value) {
        this.sender = value;
    }

    /**
     * @return possible object is {@link Integer}
     */
    public Integer getStatus() {
        // This may return null, and unboxing it directly into an int throws a
        // NullPointerException.
        return status;
    }

    /**
     * @param value allowed object is {@link Integer}
     */
    public void setStatus(Integer value) {
        this.status = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setSubject(String value) {
        this.subject = value;
    }

    /**
     * @return possible object is {@link boolean}
     */
    public boolean isXsl() {
        return xsl;
    }

    /**
     * @param value allowed object is {@link boolean}
     */
    public void setXsl(boolean value) {
        this.xsl = value;
    }

}
