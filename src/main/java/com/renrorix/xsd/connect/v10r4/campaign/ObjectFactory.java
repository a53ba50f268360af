package com.renrorix.xsd.connect.v10r4.campaign;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the package. <p> An ObjectFactory allows you
 * to programatically construct new instances of the Java representation for XML
 * content. The Java representation of XML content can consist of schema derived
 * interfaces and classes representing the binding of schema type definitions,
 * element declarations and model groups. Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create an instance of {@link MessageBody}
     */
    public MessageBody createMessageBody() {
        // JAXB uses this registry class to find the bindable types, so any new element class needs
        // its own create method here.
        return new MessageBody();
    }

    /**
     * Create an instance of {@link AudienceModel}
     */
    public AudienceModel createAudienceModel() {
        // These factory methods are plain no-argument constructors, so the new objects start with
        // null strings and lists, 0 for numbers and false for booleans.
        return new AudienceModel();
    }

    /**
     * Create an instance of {@link Campaign}
     */
    public Campaign createCampaign() {
        return new Campaign();
    }

    /**
     * Create an instance of {@link SolriTraConnect}
     */
    public SolriTraConnect createSolriTraConnect() {
        return new SolriTraConnect();
    }

    /**
     * Create an instance of {@link Attribute}
     */
    public Attribute createAttribute() {
        return new Attribute();
    }

    /**
     * Create an instance of {@link SegmentationModel}
     */
    public SegmentationModel createSegmentationModel() {
        return new SegmentationModel();
    }

    /**
     * Create an instance of {@link Interaction}
     */
    public Interaction createInteraction() {
        return new Interaction();
    }

    /**
     * Create an instance of {@link FilterValue}
     */
    public FilterValue createFilterValue() {
        return new FilterValue();
    }

    /**
     * Create an instance of {@link Filter}
     */
    public Filter createFilter() {
        return new Filter();
    }

    /**
     * Create an instance of {@link MessageContent}
     */
    public MessageContent createMessageContent() {
        return new MessageContent();
    }

    /**
     * Create an instance of {@link Segment}
     */
    public Segment createSegment() {
        return new Segment();
    }

    /**
     * Create an instance of {@link QuietPeriod}
     */
    public QuietPeriod createQuietPeriod() {
        return new QuietPeriod();
    }

    /**
     * Create an instance of {@link EventDetail}
     */
    public EventDetail createEventDetail() {
        return new EventDetail();
    }

    /**
     * Create an instance of {@link MessageAttachment}
     */
    public MessageAttachment createMessageAttachment() {
        return new MessageAttachment();
    }

    /**
     * Create an instance of {@link Conversation}
     */
    public Conversation createConversation() {
        return new Conversation();
    }

    /**
     * Create an instance of {@link MessageParameter}
     */
    public MessageParameter createMessageParameter() {
        return new MessageParameter();
    }

    /**
     * Create an instance of {@link Event}
     */
    public Event createEvent() {
        return new Event();
    }

}
