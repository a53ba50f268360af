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
    "attribute",
    "interaction",
    "messageContent",
    "quietPeriod"
})
@XmlRootElement(name = "Campaign")
public class Campaign {

    // Elements are marshalled in propOrder: Attribute, Interaction, MessageContent, QuietPeriod.
    @XmlElement(name = "Attribute")
    protected List<Attribute> attribute;
    @XmlElement(name = "Interaction")
    protected List<Interaction> interaction;
    @XmlElement(name = "MessageContent")
    protected List<MessageContent> messageContent;
    @XmlElement(name = "QuietPeriod")
    protected List<QuietPeriod> quietPeriod;
    // Primitive fields cannot hold null, so a missing required attribute reads as 0 or false
    // rather than failing, unless schema validation is switched on.
    @XmlAttribute(required = true)
    protected long companyId;
    @XmlAttribute(required = true)
    protected long departmentId;
    // The conversation, audience, segment and event attributes are plain strings, not object
    // references; matching them to Conversation, Event and other elements is left to the caller.
    @XmlAttribute
    protected String conversation;
    @XmlAttribute
    protected String audience;
    @XmlAttribute
    protected String segment;
    @XmlAttribute
    protected String event;
    @XmlAttribute(required = true)
    protected String name;
    // An int attribute whose text is not a valid integer may be read as 0 by a lenient
    // unmarshaller instead of raising an error.
    @XmlAttribute(required = true)
    protected int type;
    @XmlAttribute(required = true)
    protected String description;
    @XmlAttribute(required = true)
    protected String language;

    /**
     * Gets the value of the attribute property.
     * (never null)
     */
    public List<Attribute> getAttribute() {
        // Returns the live list; add to it directly, since there is no setter.
        if (attribute == null) {
            attribute = new ArrayList<Attribute>();
        }
        return this.attribute;
    }

    /**
     * Gets the value of the interaction property.
     * (never null)
     */
    public List<Interaction> getInteraction() {
        if (interaction == null) {
            interaction = new ArrayList<Interaction>();
        }
        return this.interaction;
    }

    /**
     * Gets the value of the messageContent property.
     * (never null)
     */
    public List<MessageContent> getMessageContent() {
        if (messageContent == null) {
            messageContent = new ArrayList<MessageContent>();
        }
        return this.messageContent;
    }

    /**
     * Gets the value of the quietPeriod property.
     * (never null)
     */
    public List<QuietPeriod> getQuietPeriod() {
        if (quietPeriod == null) {
            quietPeriod = new ArrayList<QuietPeriod>();
        }
        return this.quietPeriod;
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
    public String getConversation() {
        return conversation;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setConversation(String value) {
        this.conversation = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getAudience() {
        return audience;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setAudience(String value) {
        this.audience = value;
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

    /**
     * @return possible object is {@link String}
     */
    public String getEvent() {
        return event;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setEvent(String value) {
        this.event = value;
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
    public String getLanguage() {
        return language;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setLanguage(String value) {
        this.language = value;
    }

}
