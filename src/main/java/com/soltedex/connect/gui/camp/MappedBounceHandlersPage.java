/*
 * Lists an interaction's bounce handlers, sorted by handle order, as check boxes, along with a
 * separate DMS bounce-handling check box. It also lets the user create, open or delete the
 * campaign linked to the interaction for bounces. The constructor loads the list once.
 * getHtmlSelected draws each row from the activation state stored in the database, and setValues
 * writes the checked positions and the DMS flag back through the interaction.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByHandleOrder;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionToReplyHandler;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.DeleteBounceCampaignEvent;
import com.soltedex.connect.gui.lib.GenerateBounceCampaignEvent;
import com.soltedex.connect.gui.lib.GoToBounceCampaignEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class MappedBounceHandlersPage extends ListPage
{

   private Interaction _mInteraction = null;
   private Campaign _mCampaign = null;
   Locale locale = Localizer.getBrowserLocale();

   public MappedBounceHandlersPage(CampNavigator nav, HttpServletRequest request)
   {
      super(nav,request);

      _mInteraction = nav.getInteraction();
      setObject(_mInteraction);
      _mCampaign = nav.getCampaign();

      setList(_mInteraction.getBounceHandlers(true));
      // The sorted order fixes row positions, and those positions are the check-box values that
      // setValues later receives.
      getList().sort(new CompareByHandleOrder());

   }

   protected void setValues() throws BusinessObjectException
   {
      // The posted index values are the positions that getHtmlSelected emitted for the rows in
      // sorted order.
      _mInteraction.getBounceHandlers(false).setActivated(getArrayIntParam("index"));
      // The DMS box posts the value 1 when checked; when it is absent the default false applies.
      _mInteraction.getInteractionRow().setDMSBounceHandling(getBoolParam("dms",false));
   }

   public String getHtmlSelected(int index)
   {
      InteractionToReplyHandler interactionToReplyHandler =
                                    (InteractionToReplyHandler)this.getList().elementAt(index);

      Debug.kcassert(interactionToReplyHandler != null);
      // The checked state comes from the database, not from the current request, so a failed
      // submit redraws the saved state.
      boolean checked = interactionToReplyHandler.isActivatedInDB();

      boolean disabled = false;
      return getHtmlNameValue("index", index, checked, disabled);
   }

   public String getDMSHtmlSelected()
   {
      boolean checked = _mInteraction.getInteractionRow().isDMSBounceHandling();
      boolean disabled = false;
      return getHtmlNameValue("dms", 1L, checked, disabled);
   }

   public  void  processEvent(GoToBounceCampaignEvent ev)
   {
      Campaign associatedCamp = null;
      associatedCamp = _mInteraction.getBounceEtCampaign();

      // Makes the linked bounce campaign both the selected object and the navigator's current
      // campaign.
      nav.setSelectedObject(associatedCamp);
      ((CampNavigator)nav).setCampaign((Campaign)nav.getSelectedObject());
       
   }

   public  void  processEvent(GenerateBounceCampaignEvent ev)
   {
      String msg = I18n.get("campaign.edit.bounceCampaign.confirmCopyMessage",locale, new Object[0]);
      // A confirm calls generateBounceEtCampaign(true) and a cancel response calls it with false;
      // any other response does nothing.
      if (ev.confirm(msg))
         _mInteraction.generateBounceEtCampaign(true);
      else if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL )
        _mInteraction.generateBounceEtCampaign(false);

   }

   public  void  processEvent(DeleteBounceCampaignEvent ev)
   {
      String msg = I18n.get("campaign.edit.bounceCampaign.confirmDeleteBounce",locale, new Object[0]);
      // The linked campaign is deleted only after the user confirms.
      if (ev.confirm(msg))
      {
        _mInteraction.deleteBounceEtCampaign();
      }
   }

}
