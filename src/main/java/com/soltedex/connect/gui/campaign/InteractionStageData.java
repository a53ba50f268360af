/*
 * Keeps the campaign and interaction being staged in the session, together with the campaign's
 * event and its parameter list, which setCampaign derives. InteractionStagePage fills this data
 * when it opens the stage window and calls reset when it closes it. The boolean getters decide
 * whether event-specific staging inputs apply, and the read-only state follows the interaction.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.jsf.LockingBean;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("InteractionStageData")
@Scope(ScopeType.SESSION)
public class InteractionStageData extends LockingBean {
	private Interaction interaction;
	private Campaign campaign;
	private EventParameterList eventParamList;
	private Event event;

	public Interaction getInteraction() {
		return interaction;
	}
	public void setInteraction(Interaction interaction) {
		this.interaction = interaction;
	}

	public Campaign getCampaign() {
		return campaign;
	}
	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;

		// The event and the parameter list are taken from the campaign here; a null campaign
		// clears both.
		if (campaign != null) {
			event = campaign.getEvent();
			if (event != null)
				eventParamList = event.getParameters();
		}
		else {
			event = null;
			eventParamList = null;
		}
	}

	/**
	 * External XML is requested only when both objects are set, the campaign has an event and the
	 * interaction is not a follow-up.
	 */
	public boolean getXMLYes() {
		if (interaction == null || campaign == null) {
			return false;
		} else if ((campaign.getEvent() == null) || interaction.isFollowUp()) {
			return false;
		}

		return campaign.getEvent().hasExternalXml();
	}

	/**
	 * Expects the campaign to be set. The result is true only for an event-based campaign whose
	 * event has at least one parameter.
	 */
	public boolean isParamRequired() {
		if (!campaign.isEventBased())
			return false;

		if (campaign.getEvent() == null)
			return false;

		if (campaign.getEvent().getParameters() == null)
			return false;

		if (campaign.getEvent().getParameters().size() < 1)
			return false;

		return true;
	}

	public boolean isEventBasedStage() {
		if (interaction == null || campaign == null) {
			return false;
		}

		// A follow-up never gets an event-based stage, whatever the event offers.
		return !interaction.isFollowUp() && 
			   (isParamRequired() || getXMLYes());

	}

	public String getXml() {
		// Returns an empty string instead of null when there is no event or no XML; setXml does
		// nothing when there is no event.
		if (event == null) return "";
		String eventXml = event.getXml();
		if (eventXml == null) return "";
		return eventXml;
	}

	public void setXml(String xml) {
		if (event != null) {
			event.setXml(xml);
		}
	}

	public EventParameterList getEventParamList() {
		return eventParamList;
	}

	public Event getEvent() {
		return event;
	}

	@Override
	public boolean isObjectReadOnly() {
		if (interaction != null)
			return interaction.isReadOnly();
		return false;
	}

	@Override
	public void reset() {
		// Clearing the campaign through setCampaign also drops the cached event and parameter
		// list.
		super.reset();
		setInteraction(null);
		setCampaign(null);		
	}
}
