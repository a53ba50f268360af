package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * Business Layer representation of a campaign
 */
public class EventCampaign extends Campaign {
 
  /*****************************************************************************
   * Cached event of this campaign.
   ****************************************************************************/
  private Event _mEvent = null;
  
  /*****************************************************************************
   * @param dataRow 
   * @param originObject 
   ****************************************************************************/
  public EventCampaign(CampaignRow dataRow, Conversation originObject) {
    // Only campaign types 3, 5 and 6 are accepted as event campaigns.
    super(dataRow, originObject);
    int type = getType();
    Debug.kcassert((type == 3) || (type == 5) || (type == 6));
  }

  /*****************************************************************************
   * @param dataRow 
   ****************************************************************************/
  public EventCampaign(CampaignRow dataRow) {
    super(dataRow);
    int type = getType();
    Debug.kcassert((type == 3) || (type == 5) || (type == 6));
  }

  /*****************************************************************************
   * Builds the campaign without checking its type.
   * 
   * @param dataRow : campaign data row 
   * @param bounce
   ****************************************************************************/
  public EventCampaign(CampaignRow dataRow, boolean bounce) {
    super(dataRow);
  }

  /*****************************************************************************
   * Constructs a NEW empty EventCampaign.
   ****************************************************************************/
  public EventCampaign() {
    // A new event campaign defaults to type 3.
    getCampaignRow().setType(EVENT_CAMPAIGN);
  }

  /**
   * Reloads the event from the database on every call and replaces the cache, discarding any
   * unsaved changes to a previously cached event, unless the cached event is new and not yet
   * saved. An ID of 0 or less means no event.
   */
  @Override
  public Event getEvent() {
    Event event = null;
    long evID = getCampaignRow().getEventID();
    if (_mEvent != null && _mEvent.isNewObject() && _mEvent.getID() == evID) {
      return _mEvent;
    }
    if (evID > 0) {
      try {
        event = new Event(evID);
      } catch (BusinessObjectNotCreatedException ex) {
        Debug.kcassert(false, "can't load event ID=" + evID);
      }
    }
    _mEvent = event;
    return event;
  }
  
  /*****************************************************************************
   * Returns the cached Event of this EventCampaign, loading it only when nothing is cached.
   * @return
   ****************************************************************************/
  public Event getEventWithCache() {
    if(_mEvent != null) {
      return _mEvent;
    }
    return getEvent();
  }

  /*****************************************************************************
   * @param event
   ****************************************************************************/
  public void setEvent(Event event) {
    long id = 0;
    if (event != null) {
      id = event.getID();
      _mEvent = event;
    }else{
      id = 0;
      _mEvent = null;
    }
    getCampaignRow().setEventID(id);
  }
  
  /*****************************************************************************
   * To be used when the calling method changes the event retrieved from this object in this object
   ****************************************************************************/
  public void clearEventCache() {
    _mEvent = null;
  }

  /*****************************************************************************
   * User can't pick a audience model for Single Customer Events.
   ****************************************************************************/
  @Override
  public boolean canChangeAudienceModel() {
    if (getEvent() != null && getEvent().isSingleCustomer()) { return false; }
    return super.canChangeAudienceModel();
  }
  
  @Override
  public boolean canChangeSegmentModel() {
    return super.canChangeSegmentModel();  
  }  


  /*****************************************************************************
   * Checks that an event is defined for the campaign.
   * 
   * @return
   * @throws BusinessObjectException
   ****************************************************************************/
  @Override
  public boolean isCompletelyDefined() throws BusinessObjectException {
    // isCompletelyDefined assumes a type 3 campaign; types 5 and 6 fail this assertion.
    Debug.kcassert(getCampaignRow().getType() == CampaignRow.EVENT_CAMPAIGN, "The Campaign is not a EVENT CAMPAIGN");
    if (getEvent() == null) { throw new BusinessObjectException(I18n.get("campaign.edit.error.event.define", Localizer.getBrowserLocale())); }
    return true;
  }

  /*****************************************************************************
   * Persists the event campaign to the database, saving a new event first.
   * 
   * @param tm 
   ****************************************************************************/
  @Override
  public void update(TransactionManager tm) {
    Event evt = getEventWithCache();
    if(evt != null && evt.isNewObject()){
      evt.updateEvent(tm);
    }
    super.update(tm);
    _mEvent = null;
  }
   
  /*****************************************************************************
   * Adds the event to the dependent list
   * inorder to copy it along with the campaign.
   * @param evt 
   ****************************************************************************/

  public void addEventToDependencyList(Event evt) {

    addToDependentList(evt);
  }
  
  /*****************************************************************************
   * This method removes the defined Event from the dependent list if set
   ****************************************************************************/
  public void removeEventFromDependencyList(Event evt) {
    // Compares by reference, not by equality, and removes only the first match.
    VArray list = getDependentList();
    if(list != null) {
      for(int i = 0; i< list.size(); i++) {
        Object obj = list.elementAt(i);
        if(obj == evt) {
          removeFromDependentList(i);
          return;
        }
      }
    }
  }  

  /*************************************************
   * Parameters may be deleted only in campaign status 1 when no interaction is staged.
   */
  public boolean allowDeleteParam() {
    // Parameters may be deleted only while the status is 1 and no interaction is staged.
    int status = getStatus();
    if (status != 1) { return false; }
    InteractionList inter_list = getInteractions();
    for (int i = 0; i < inter_list.size(); i++) {
      Interaction inter = (Interaction)inter_list.elementAt(i);
      if (inter.isStaged()) { return false; }
    }
    return true;
  }
  
  /***************************************************************************
   * Event campaigns can't be exported.
   ***************************************************************************/
  @Override
  public boolean canExport() {
    return false;
  }
  
  public boolean hasEventDefined() {
    return getEvent() != null;
  }

  /**
   * The parameter check loads the event twice, because each getEvent() call reloads it.
   */
  public boolean hasEventParametersDefined() {
    return hasEventDefined() && getEvent().getParameters().size() > 0;
  }
  
  /***********************************************
   * @return the event name, or an empty string if no event is defined
   ***********************************************/
  public String getEventName() {
    if (hasEventDefined()) {
      return getEvent().getName();
    }
    return "";
    
  }
}
