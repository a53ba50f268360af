package com.renrorix.xsd.connect.v10r4.campaign;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "event",
    "conversation",
    "audienceModel",
    "segmentationModel",
    "campaign"
})
@XmlRootElement(name = "SolriTraConnect")
public class SolriTraConnect {

    // Child lists are written in the propOrder sequence, so Event elements always come before
    // Conversation, AudienceModel, SegmentationModel and Campaign on output.
    @XmlElement(name = "Event")
    protected List<Event> event;
    @XmlElement(name = "Conversation")
    protected List<Conversation> conversation;
    @XmlElement(name = "AudienceModel")
    protected List<AudienceModel> audienceModel;
    @XmlElement(name = "SegmentationModel")
    protected List<SegmentationModel> segmentationModel;
    @XmlElement(name = "Campaign")
    protected List<Campaign> campaign;

    /**
     * Gets the value of the event property.
     * (never null)
     */
    public List<Event> getEvent() {
        // Lazy creation means callers add items through the returned live list; there is no
        // setter, and an absent element reads as an empty list rather than null.
        if (event == null) {
            event = new ArrayList<Event>();
        }
        return this.event;
    }

    /**
     * Gets the value of the conversation property.
     * (never null)
     */
    public List<Conversation> getConversation() {
        if (conversation == null) {
            conversation = new ArrayList<Conversation>();
        }
        return this.conversation;
    }

    /**
     * Gets the value of the audienceModel property.
     * (never null)
     */
    public List<AudienceModel> getAudienceModel() {
        if (audienceModel == null) {
            audienceModel = new ArrayList<AudienceModel>();
        }
        return this.audienceModel;
    }

    /**
     * Gets the value of the segmentationModel property.
     * (never null)
     */
    public List<SegmentationModel> getSegmentationModel() {
        if (segmentationModel == null) {
            segmentationModel = new ArrayList<SegmentationModel>();
        }
        return this.segmentationModel;
    }

    /**
     * Gets the value of the campaign property.
     * (never null)
     */
    public List<Campaign> getCampaign() {
        // The list is created on first access, so even a read-only call leaves an empty list in
        // place of null; JAXB writes nothing for an empty list.
        if (campaign == null) {
            campaign = new ArrayList<Campaign>();
        }
        return this.campaign;
    }

}
