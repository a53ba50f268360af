package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * This class represent a Conversation's Subscribe Campaign.
 */
public class SubscribeCampaign extends EventCampaign {
  
  private static final String NAME = "Subscribe Campaign";
  
  public SubscribeCampaign(CampaignRow dataRow) {
    super(dataRow);
  }

  public SubscribeCampaign(CampaignRow dataRow, Conversation originObject) {
    super(dataRow, originObject);
  }
  
  public SubscribeCampaign(){
    super();
    
    // The numeric codes set here are the same values isCompletelyDefined asserts, so they must
    // change together.
    getCampaignRow().setType(5);
    getCampaignRow().setEventID(1L);
    getCampaignRow().setTargetingQueryID(3L);
    getCampaignRow().setSegmentModelID(1L);
  }
  
  /**
   * Sets the conversation associated with this campaign
   * 
   * @param conv
   */
  public void setConversation(Conversation conv) throws BadValueException {   
    // A conversation holds at most one subscribe campaign; assigning a second one is rejected with
    // a localized error.
    if (conv != null && conv.getSubscribeCampaign() != null) {
      throw new BadValueException(
          I18n.get("campaign.edit.error.campaign.subscribe.assigned", Localizer.getBrowserLocale()));
    } else {
      // A null conversation skips the check and is passed on to the parent.
      super.setConversation(conv);
    }
  }
  
  /**
   * @see com.soltedex.connect.common.bl.conversation.EventCampaign#isCompletelyDefined()
   */
  public boolean isCompletelyDefined() throws BusinessObjectException {
    // Each assertion mirrors one value set by the no-argument constructor; a row loaded with other
    // codes fails here.
    Debug.kcassert(getCampaignRow().getType() == CampaignRow.SUBSCRIBE_CAMPAIGN, "The Campaign is not a SUBSCRIBE_CAMPAIGN");
    Debug.kcassert(getCampaignRow().getEventID() == 1L, "The Campaign has not a valid Campaign ID");
    Debug.kcassert(getCampaignRow().getTargetingQueryID() == 3L, "A Subscribe Campaign can't be associated with an audience");
    Debug.kcassert(getCampaignRow().getSegmentModelID() == 1L, "The Segment Medol should be null");
    return true;
  }

  /**
   * Returns flag indicating if an instance's audience model can be changed 
   * <p>
   * This method is overwritten for <code>SubscribeCampaign</code> since it cannot change type.
   * 
   * @return Flag indicating if an instance's audience model can be changed  
   */  
  public boolean canChangeAudienceModel() {
    // The audience and segment are fixed by the constructor, so neither may be edited.
    return false;  
  }

  /**
   * Returns flag indicating if an instance's segment model can be changed 
   * <p>
   * This method is overwritten for <code>SubscribeCampaign</code> since it cannot change type.
   * 
   * @return Flag indicating if an instance's segment model can be changed  
   */  
  public boolean canChangeSegmentModel() {
    return false;    
  }
  
}
