/*
 * Gathers the objects a send depends on under one owner and, on request, marks the message,
 * audience model, segment model and event as locked. The constructor registers them as dependents,
 * and Locked() runs both lock steps in turn.
 */
package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.SegmentModel;

/**
 * Lock the segment model, the audience model, the event and the message about to be sent.
 */
public class LockDown extends MasterBusinessObject
{
	private AudienceModel audienceModel = null;
	private SegmentModel segmentModel = null;
	private Event event = null;
	private Message message = null;

 	// The campaign, interaction and message are added without becoming their parent
 	public LockDown(Interaction interaction) throws BusinessObjectNotCreatedException
	{
		// The interaction must have a campaign, because the audience model, segment model and
		// event are read from it without a null check.
		Campaign campaign = interaction.getCampaign();
		message = interaction.getMessage();

		addToDependentListNoChangeParent(campaign);
		addToDependentListNoChangeParent(interaction);
		if(message != null)
		addToDependentListNoChangeParent(message);

		audienceModel = campaign.getAudienceModel();
		if(audienceModel != null)
			addToDependentList(audienceModel);

		segmentModel = campaign.getSegmentModel();
		if(segmentModel != null)
			addToDependentList(segmentModel);

		event = campaign.getEvent();
		if(event != null)
			addToDependentList(event);
	}

	public void lockmessage() {
		if(message != null)
		message.setLocked(true);
	}

	/**
	 * Locks only the three campaign parts fetched in the constructor; the campaign and interaction
	 * are registered but never locked here.
	 */
	public void lockCampaign() {
		if(audienceModel != null)
		audienceModel.setLocked(true);
		if(segmentModel != null)
		segmentModel.setLocked(true);
		if(event != null)
		event.setLocked(true);
	}

	public void Locked() {
		lockmessage();
		lockCampaign();
	}
}
