package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.LockDown;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.composer.AudienceCalculation;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.InteractionApprovalRow;

/**
 * Page for launching selected interactions; each one gets a LockDown that setValues locks after a
 * successful launch.
 */
public class RolloutLaunchPage extends RollOutList {
	private CampNavigator nav = null;
	private Locale locale = Localizer.getBrowserLocale();
	InteractionList list = null;
	/**
	 * Locks are added in the same order as list, and setValues pairs them by index; the list is
	 * rebuilt for each event, so that pairing holds across repeated events.
	 */
	BusinessObjectList lock_list = new BusinessObjectList();
	String no_msgs = I18n.get("campaign.label.noSelectedMessage",loc, new Object[0]);
	String no_launch_msg = I18n.get("message.rollout.label.couldNotLaunch",loc, new Object[0]);
	String ready_launch_msg = I18n.get("message.rollout.label.readyForLaunch",loc, new Object[0]);

  /**
   * Display interactions
   */
  public RolloutLaunchPage(CampNavigator nav, HttpServletRequest request) {
    super(nav, request);
  	this.nav = nav;
  }
  
  /** Process rollOutList event
   */
  public void processEvent(RolloutEvent ev) {
  	int count = 0;
    //Get the array of interactions to launch
    int[] indexes = getArrayIntParam("index");
    
    Debug.CE.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx "+ indexes.length);
    if (indexes.length == 0) {
      nav.setLaunchInteractionList(null);
      ev.alertAndStay(no_msgs);
      return;
    }
    //Get the original roll out list and created the partial list
    InteractionList rolloutInteractionList = nav.getOrigionalRollOutList();
    list = new InteractionList(rolloutInteractionList, indexes);
    nav.setLaunchInteractionList(list);
    
    // The campaign type of the first selected message decides for the whole selection whether the
    // audience check runs.
    if (list.size() > 0)
    {
      Interaction message = (Interaction)list.elementAt(0);
      int campaignType = message.getCampaign().getType();
      
	    //Ask for confirmation when a selected message's audience is not calculated yet.
	    if (campaignType != Campaign.EVENT_CAMPAIGN && 
	    				campaignType != Campaign.SUBSCRIBE_CAMPAIGN && 
	    				campaignType != Campaign.UNSUBSCRIBE_CAMPAIGN && 
	    				!AudienceCalculation.getInstance().getBoolean()) 
	    {
        for (int i = 0; i < list.size(); i++)
        {
          message = (Interaction)list.elementAt(i);
          AudienceCount ac = message.getAudienceCount();
          if ((ac != null) &&  !ac.isCalculated())
          {
            String msg = I18n.get("message.rollout.confirm.audienceNotCalculated", loc,
                    new Object[] {message.getName(), Long.valueOf(message.getID())});
            // Confirming any uncalculated audience stops the check for the rest of the list;
            // declining returns before any lock is made, and response 2 also reloads the page
            // object.
            if (ev.confirm(msg)) break;
            if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL  && getObject() != null) getObject().reload();
            return;
          } 
        }
      }
    }
    /*---- To create a lock for each of the interaction ----*/
    lock_list = new BusinessObjectList();
    for (int i = 0; i < list.size(); i++) {
      Interaction inter = (Interaction)list.elementAt(i);
      try{
      	LockDown lock = new LockDown(inter); 
      	lock_list.addObjectToList(lock);
      }catch(BusinessObjectNotCreatedException eu){
      	ev.alert(no_launch_msg);
      	return;
      }
    }
    setObject(lock_list);
    updateObject(ev);
    /*---- Count the interactions whose status is 1 or 3 ---*/
    for(int i = 0; i < list.size(); i++ ){
    	if(((Interaction)list.elementAt(i)).getStatus() == 1 	||
    						((Interaction)list.elementAt(i)).getStatus() == 3){
    		count++;
      }
    }
    // The ready message shows only when every selected interaction has status 1 or 3.
    if(count == list.size()){
    	ev.alertAndStay(ready_launch_msg);
    }
  }

  protected boolean updateObject(UIEvent ev)
  {
    // Only RolloutEvent commits the page object; other events are skipped but still report
    // success.
    if (ev instanceof RolloutEvent) super.updateObject(ev);
    return true;
  }
  
  /**
   * Launches the selected interactions and locks those that reach status 1 or 3.
   */
  public void setValues()  throws BusinessObjectException {
    if(list != null){
      list.isAllowedToLaunch();
      for (int i = 0; i < list.size(); i++) {
      	Interaction inter = (Interaction)list.elementAt(i);
      	LockDown lock = (LockDown) lock_list.elementAt(i);
				inter.launch();
				//Check again to find the status of the interaction 
				if(inter.getStatus() == Interaction.READY_FOR_LAUNCH ||
				inter.getStatus() == Interaction.LAUNCHED){
					Campaign camp = inter.getCampaign();
					// A launch that leaves status 1 or 3 puts the campaign in status 2 and locks
					// the matching LockDown.
					camp.setStatus(2);
					lock.Locked();
				}
      }
    }
  }
  
  /**
   * Get Html of a list by passing index
   * <p>
   * 
   * @param index
   *          Index of a list
   * @return String Html checkbox/radio 'index'
   * @see #getHtmlNameValue
   */
  public String getHtmlSelectForRollOut(int index)  throws BusinessObjectException
  {
  	Debug.kcassert(getOrigionalRollOutList() != null, "The OrigionalRollOutList is null");
  	boolean disable = false; boolean checked = false;
  	// A single-row list is pre-checked, unless a rule below disables it.
  	if( getOrigionalRollOutList().size() == 1){
  		checked = true ;
  	}
  	// Launched, rolled-out, or type 1 rows under a launched main are disabled and unchecked,
  	// overriding the single-row default.
  	if(((Interaction)getOrigionalRollOutList().elementAt(index)).isLaunched()){
			disable = true;
			checked = false;
		}
		if(((Interaction)getOrigionalRollOutList().elementAt(index)).isRolledOut()){
			disable = true;
			checked = false;
		}
  	//If the interaction is a side bar and the main is launched don't
  	//let the user select it.
  	if(getOrigionalRollOutList().isMainLaunched((Interaction)getOrigionalRollOutList().elementAt(index)) &&
  						((Interaction)getOrigionalRollOutList().elementAt(index)).getType() ==  1){
  		 		disable = true;	
  		 		checked = false ;			
  	}
    return getHtmlNameValue("index", index, checked, disable);
  }

  public void processEvent(ListSelectAndGoEvent ev)
  {
  	super.processEvent(ev);
    nav.setInteraction((Interaction)nav.getSelectedObject());  
  }
  
  public String getContentApproverName(int i) {
    return getApproverName(i,InteractionApprovalRow.CONTENT);
  }

  public String getLaunchApproverName(int i) {
    return getApproverName(i,InteractionApprovalRow.LAUNCH);
  }
  
  /**
   * Returns null with no approver of that type; users with status 9999 are wrapped in parentheses.
   */
  public String getApproverName(int interaction, int approverType) {
  InteractionList list = getOrigionalRollOutList();
  Interaction inter =  (Interaction) list.elementAt(interaction);
  User tUser = null;
  String approverName = null;

  tUser = inter.getContentApprover(inter,approverType);
  if (tUser != null) approverName = Localizer.getLocalizedUserName(tUser, locale);
  
  if( tUser!=null && tUser.getStatus()== MasterDataRow.STATUS_DELETED){
    approverName ="( " + approverName + " )";
  }

  return approverName;
  }
}
