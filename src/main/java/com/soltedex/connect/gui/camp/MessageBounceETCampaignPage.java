/*
 * Lets the user pick which bounce campaign an interaction uses, from the bounce campaigns loaded
 * for the current user, and keeps the link in both directions. The interaction row stores the
 * chosen campaign's ID, and that campaign's row stores the interaction's ID. The campaign linked
 * before is captured at construction, defaulting to the first one listed. updateObject and
 * setValues both compare the posted row against it and unlink the old campaign, unless its ID is
 * NO_BOUNCE_ET, before linking the new one. getHtmlRadio checks the row that matches the current
 * link and disables rows tied to another interaction as well as the row for the campaign being
 * edited.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.CampaignList;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class  MessageBounceETCampaignPage  extends ListPage implements OKCancelPage
{

   private Campaign camp = null;
   private Campaign oldBounceCampaign = null;
   private Interaction _mInteraction = null;

   private static final String P_BOUNCE_INDEX = "index";
   /**
    * ID value meaning "none", compared against both campaign IDs and the interaction ID stored on
    * a campaign row.
    */
   public static final int NO_BOUNCE_ET = 0;

   public MessageBounceETCampaignPage (NewNavigator nav, HttpServletRequest request)
   {
      super(nav,request);
      camp = ((CampNavigator)nav).getCampaign();
      _mInteraction = ((CampNavigator)nav).getInteraction();
      oldBounceCampaign =  _mInteraction.getBounceEtCampaign();
      setObject(camp);
     
      CampaignList list = new com.soltedex.connect.common.bl.conversation.CampaignList();
      DataRowArray rawList = CampaignTable.getInstance().getBounceCampaigns(nav.getUser());
      list.addBounceCampaigns(rawList);
      setList(list);
      // Default to the first listed bounce campaign
      if ( oldBounceCampaign == null)
      {
         // With no existing link the first listed campaign becomes the old selection, so choosing
         // that row again changes nothing.
         oldBounceCampaign = (Campaign)getList().elementAt(0);
      }

   }

   /**
    * Only column 0 sorts, by name; every other column gets null.
    */
   protected Compare getCompareObject (int column)
   {
      switch(column)
         {
             // Name
             case 0:
                 return new CompareByName();
             default:
                 return null;
         }
   }

   protected boolean updateObject(UIEvent ev)
   {
     int index = getIntParam(P_BOUNCE_INDEX);
     Campaign indexBounceCampaign = (Campaign)getList().elementAt(index);
    
     // Nothing is relinked when the posted row is already the old selection or the lookup returns
     // null.
     if (indexBounceCampaign != null &&
          oldBounceCampaign.getID() != indexBounceCampaign.getID() )
     // there is new selected bounce campaign
     {
       if ( oldBounceCampaign.getID() != NO_BOUNCE_ET )
       // there is old selected bounce campaign
       {
            // Unlinks the old campaign by setting its stored interaction to 0 and saving it
            // straight away.
            oldBounceCampaign.getCampaignRow().setAssociatedBounceInteraction(0L);
            oldBounceCampaign.update();
       }
      // The interaction side only has its row field set here, while the newly chosen campaign is
      // saved at once with update.
      _mInteraction.getInteractionRow().setBounceEtCampaignID(indexBounceCampaign.getID());
      indexBounceCampaign.getCampaignRow().setAssociatedBounceInteraction(_mInteraction.getID());
      indexBounceCampaign.update();
     }

     // The relinking above runs before the base class update.
     return super.updateObject(ev);

   }

   protected void setValues ()  throws BusinessObjectException
   {
      // Applies the same relink steps as updateObject, using the posted index.
      int index = getIntParam(P_BOUNCE_INDEX);
      Campaign indexBounceCampaign = (Campaign)getList().elementAt(index);

     if (indexBounceCampaign != null &&
          oldBounceCampaign.getID() != indexBounceCampaign.getID() )
     // there is new selected bounce campaign
     {
       if ( oldBounceCampaign.getID() != NO_BOUNCE_ET )
       // there is old selected bounce campaign
       {
            oldBounceCampaign.getCampaignRow().setAssociatedBounceInteraction(0L);
            oldBounceCampaign.update();
       }
      _mInteraction.getInteractionRow().setBounceEtCampaignID(indexBounceCampaign.getID());
      indexBounceCampaign.getCampaignRow().setAssociatedBounceInteraction(_mInteraction.getID());
      indexBounceCampaign.update();
     }
   }
                                                                                                          
   public String getHtmlRadio(int index)
   {
      Campaign indexCampaign = null;
      Campaign selectedCampaign = null;
      boolean checked = false;
      boolean disabled = false;
      // get the old bounce Et campaign
      if ((oldBounceCampaign == null ) || oldBounceCampaign.isNewObject())
      {
        // check database possibly rollback
        selectedCampaign = _mInteraction.getBounceEtCampaign();
      }
      else
         selectedCampaign = oldBounceCampaign;

      indexCampaign = (Campaign)this.getList().elementAt(index);

      // check the check box
      if (selectedCampaign != null && oldBounceCampaign != null
          && indexCampaign.getID() ==  selectedCampaign.getID()) checked = true;

      // disable the check box if other email campaign is used for bounce
      // current campaign is excluded
      // campaign not associated with bounce initially
     if ( ( ( indexCampaign.getID() != NO_BOUNCE_ET ) &&
             ( indexCampaign.getCampaignRow().getAssociatedBounceInteraction() != NO_BOUNCE_ET ) &&
             ( indexCampaign.getCampaignRow().getAssociatedBounceInteraction() !=  _mInteraction.getID() ) )
           ||
        (camp.getID() ==  indexCampaign.getID()) )
     {
        disabled = true;
     }
      return getHtmlNameValue(P_BOUNCE_INDEX, index, checked, disabled);
   }

   public void  processEvent( GoAndReturnToCampaignNoUpdateEvent ev)
   {
        // Both navigator targets point to the current campaign, and the old selection is reset to
        // it before the base class handles the event.
        ev.setTargetNavigator(camp, camp);
        oldBounceCampaign = camp;
        super.processEvent(ev);
   }

}
