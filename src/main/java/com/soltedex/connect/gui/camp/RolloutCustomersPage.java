/*
 * Renders the rollout customers page, which shows audience counts for a campaign, its
 * conversation, its segments and each rollout interaction, and starts recalculations on request.
 * processEvent dispatches on the event's first parameter: 1 recalculates the conversation, 2 the
 * campaign audience, 3 the audience of each segment ticked in the "index" parameter. The row
 * checkboxes built by getHtmlSelectForRollOut carry segment IDs, and calculateSegment reads those
 * back and looks them up in the segment table. allowCalculate reports false while any of these
 * counts is still being calculated. The navigator, campaign and display formats are set in the
 * constructor and used by the other methods.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.InteractionAudienceCount;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentList;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class RolloutCustomersPage extends RollOutList 
{
	/**
	 * Event codes matched against the event's first parameter in processEvent.
	 */
	public static final int E_CONVERSATION = 1;
	public static final int E_AUDIENCE     = 2;
	public static final int E_SEGMENT      = 3;
	public static final int SUBSCRIBE_OPT_IN = 3;
	public static final int UNSUBSCRIBE_OPT_OUT = 4;
	private CampNavigator nav = null;
	private Campaign campaign = null;
	InteractionList list = null;
	private CampaignDisplayFormats displayFormats = null;
	private Locale locale = Localizer.getBrowserLocale();
	String no_msgs = I18n.get("campaign.label.noSelectedMessage",loc, new Object[0]);
	
	public RolloutCustomersPage(CampNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		this.nav = nav;
		campaign = nav.getCampaign();
    // Built once per page for this campaign; supplies the audience and segment HTML and prepares
    // the targeting query before a return-to-campaign event.
    displayFormats = new CampaignDisplayFormats(campaign);
	}

	public String getHtmlSelectForRollOut(int index) throws BusinessObjectException 
	{
    InteractionList list = nav.getOrigionalRollOutList();
		boolean disable = false;
    // Disabled when the interaction is type 1 and its main is launched, or when it is launched
    // itself.
    if(list.isMainLaunched((Interaction)list.elementAt(index))
											&&  ((Interaction)list.elementAt(index) )
															.getType() ==  1) {
  					disable = true;				
  	}
  	if (((Interaction)list.elementAt(index)).isLaunched()) disable = true;
		
		Interaction interaction = (Interaction)list.elementAt(index);
		long segmentId = interaction.getSegmentID();
		// The checkbox value is the interaction's segment ID, not the row index; calculateSegment
		// treats the submitted values as segment IDs.
		return getHtmlNameValue("index", segmentId, false, disable);
	} 

	public String getAudienceModel()
	{
		return displayFormats.getHtmlAudience();
	}

	public String getSegmentModel()
	{
		return displayFormats.getHtmlSegment();
	}
	
	public String getSegmentName() 
	{
		return "Segment Name";
	}

	public String getHtmlAudienceCount() {
		String ret = null;
		AudienceCount aCount = campaign.getAudienceCount();

		// A calculated count is shown with its localized number and date; otherwise the
		// calculation status name is shown.
		if (aCount.isCalculated()) {
			ret = CRMUtils.getHtmlTimeDate(aCount.getCountDate());
			ret = I18n.get("campaign.customerCount.format", 
						locale, new Object[]{
								Localizer.getLongAsLocalizedString(aCount.getCount(), locale),
									ret});
		} else {
			ret = aCount.getCalculateStatusName();
		}

		return ret;
	}

	/**
	 * Process rollOut view event
	 */
	public void processEvent(UIEvent ev) 
	{
		Conversation conv = campaign.getConversation();
		// The returned count is not used here.
		conv.getAudienceCount();

		switch(ev.getParam1AsInt()) 
		{
			case E_CONVERSATION :
				conv.calculate();
				break; 
			case E_AUDIENCE     :
				campaign.calculateAudience();
				break; 
			case E_SEGMENT      :
        calculateSegment(ev);
				break; 
			default             :
				// Any other code triggers the assertion, and no calculation runs.
				Debug.kcassert(false, "ProcessEvent in RolloutCustomerPage was passed an unplanned value");
		}
	}
	
	/**
	 * Calculate the audience for each selected segment
	 */
	public void calculateSegment(UIEvent ev)
	{
	  int[] indexes = getArrayIntParam("index");
	  if (indexes.length == 0)
    { 
      // An empty selection clears the navigator's customer list and alerts; the loop below then
      // runs zero times.
      nav.setCustomersInteractionList(null);
      ev.alertAndStay(no_msgs);
    }
	  campaign.getSegmentModel().getSegments();
	  
	  for (int i = 0; i < indexes.length; i++)
    {
	    if (indexes[i] == 0) indexes[i]=1; // 0 is not a valid ID for Main. ( Intermidiate solution )
      //Conversation Segments(Main Screen Segment)
      SegmentRow segmentRow = (SegmentRow) SegmentTable.getInstance().getRow(indexes[i]);
      SegmentModel segmentModel = new SegmentModel(segmentRow.getSegmentModelID());
      Segment seg = new Segment(segmentRow, segmentModel);
      campaign.calculateAudienceForSegment(seg);
    }
  }

	/**
	 * Get HtmlCount
	 */
	public String getHtmlCount(Interaction interaction) 
	{
    nav.getOrigionalRollOutList();
    String ret = null;
		Debug.kcassert(interaction  !=null);
    AudienceCount aCount = null;
    // Send mode 1 takes the count filtered by the SMS filter from the targeting query table; other
    // modes take the default count.
    if(interaction.getMsgSendingMode() ==  1){
    	aCount = interaction.getAudienceCount(TargetingQueryTable.getInstance().getSMSFilterID());
    } else{
    	aCount = interaction.getAudienceCount();
    }
    // The calculated count is read through the InteractionAudienceCount cast before isCalculated
    // is checked.
    long tCount = ((InteractionAudienceCount)aCount).getCalculatedCount();
    if (aCount.isCalculated()) 
    {
      ret = CRMUtils.getHtmlTimeDate(aCount.getCountDate());
	  ret = I18n.get("campaign.customerCount.format", 
			locale, new Object[]{
					Localizer.getLongAsLocalizedString(tCount, locale),
						ret});

    } 
    else 
    {
      ret = aCount.getCalculateStatusName();
    }
    return ret;
}
	/**
	 * Returns false while any audience or segment count is still being calculated.
	 */
	public boolean allowCalculate() {
		Conversation conv = campaign.getConversation();

		// A campaign without a conversation never allows calculation.
		if (conv == null) return false;

		AudienceCount aCount = conv.getAudienceCount();
		if (aCount.isCalculating()) return false;

		AudienceCount audienceACount = campaign.getAudienceCount();
		if (audienceACount.isCalculating()) return false;

		SegmentModel model = campaign.getSegmentModel();
		SegmentList list = campaign.getSegmentModel().getSegments();
		Segment segment = null;
		AudienceCount segmentACount = null;
		
		// Segment counts are checked only when a segment model other than NONE is set and its
		// segment list is non-null; the first segment still calculating returns false.
		if(model.getID() != SegmentModelRow.NONE && list != null) {
		  for( int i = 0 ; i < list.size(); i++)
		  {
        segment = (Segment) list.elementAt(i);
        segmentACount = campaign.getAudienceCount(segment);
  			if (segmentACount.isCalculating()) return false;
		  }
		}
		return true;
	}

	public void processEvent(GoAndReturnToCampaignNoUpdateEvent ev) {
		// The targeting query must be prepared before the base class handles the event.
		displayFormats.prepareTQObject(ev);
		super.processEvent(ev);
	}

	public void processEvent(ListSelectAndGoEvent ev)
	{
  	super.processEvent(ev);
  	nav.setInteraction((Interaction)nav.getSelectedObject());  
	}	

	//It returns true if the customer count varies
	public boolean isVaries(Interaction inter)
	{
	  return inter.isCustomerCountVaries();
	}

}
