package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * This class represents a Conversation's Unsubscribe Campaign.
 *
 */
public class UnsubscribeCampaign extends EventCampaign {
  
  private static final String NAME = "Unsubscribe Campaign";
  
  public UnsubscribeCampaign(CampaignRow dataRow) {
    super(dataRow);
  }

  public UnsubscribeCampaign(CampaignRow dataRow, Conversation originObject) {
    super(dataRow, originObject);
  }
  
  public UnsubscribeCampaign(){
    super();
    
    // These codes differ from the subscribe campaign's only in type, event and targeting query;
    // isCompletelyDefined checks the same four values.
    getCampaignRow().setType(6);
    getCampaignRow().setEventID(2L);
    getCampaignRow().setTargetingQueryID(4L);
    getCampaignRow().setSegmentModelID(1L);
  }
  
  /**
   * Sets the conversation associated with this campaign
   * 
   * @param conv
   */
  public void setConversation(Conversation conv) throws BadValueException {   
    // A conversation holds at most one unsubscribe campaign; a second assignment is rejected,
    // while null is passed straight to the parent.
    if (conv != null && conv.getUnsubscribeCampaign() != null) {
      throw new BadValueException(I18n.get("campaign.edit.error.campaign.unsubscribe.assigned", Localizer.getBrowserLocale()));
    } else {
      super.setConversation(conv);
    }
  }
  
  /**
   * @see com.soltedex.connect.common.bl.conversation.EventCampaign#isCompletelyDefined()
   */
  public boolean isCompletelyDefined() throws BusinessObjectException {
    // Each assertion matches one value set by the no-argument constructor, so both places must
    // change together.
    Debug.kcassert(getCampaignRow().getType() == CampaignRow.UNSUBSCRIBE_CAMPAIGN, "The Campaign is not a UNSUBSCRIBE_CAMPAIGN");
    Debug.kcassert(getCampaignRow().getEventID() == 2L, "The Unsubscribe Campaign has not a valid Campaign ID");
    Debug.kcassert(getCampaignRow().getTargetingQueryID() == 4L, "A Unsubscribe Campaign can't be associated with an audience (ALL_OPTING_OUT) ");
    Debug.kcassert(getCampaignRow().getSegmentModelID() == 1L, "The Segment Model should be null");
    return true;
  }
  
  /**
   * Returns flag indicating if an instance's audience model can be changed 
   * <p>
   * This method is overwritten for <code>UnsubscribeCampaign</code> since it cannot change type.
   * 
   * @return Flag indicating if an instance's audience model can be changed  
   */  
  public boolean canChangeAudienceModel() {
    // Audience and segment are fixed at construction, so the user interface must not offer to
    // change them.
    return false;  
  }

  /**
   * Returns flag indicating if an instance's segment model can be changed 
   * <p>
   * This method is overwritten for <code>UnsubscribeCampaign</code> since it cannot change type.
   * 
   * @return Flag indicating if an instance's segment model can be changed  
   */  
  public boolean canChangeSegmentModel() {
    return false;    
  }
  
}
