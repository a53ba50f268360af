/*
 * Backs the campaign summary list page: it shows the campaign's interactions (messages) as a
 * sortable list and handles list events such as create, clone, delete, pause, resume and selecting
 * rows for rollout. The CampNavigator constructor loads the campaign, its display-format helper
 * and its interaction list. The NewNavigator constructor leaves all three unset, and setCampaign
 * fills in only the campaign. Before a sort, the IDs of checked rows are saved in selectCheck, so
 * getHtmlSelectForRollOut can re-check the same interactions at their new positions. Handlers pass
 * the chosen interaction to the CampNavigator for later pages, and pause and resume each write
 * their row changes in one transaction.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.CompareByStatus;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.ExportCLopts;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.gui.lib.ExportCustomerListEvent;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListCloneEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListExportEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListPauseEvent;
import com.soltedex.connect.gui.lib.ListPreviewEvent;
import com.soltedex.connect.gui.lib.ListResumeEvent;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.ListSortEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewNavigator;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class CampaignSummaryPage extends ListPage {
  /**
   * Campaign being shown; stays null after the NewNavigator constructor until setCampaign is
   * called, and most methods dereference it without a null check.
   */
  private Campaign camp = null;
  /**
   * Renders the seed, tracking, expiration, conversation, audience and segment HTML; the getHtml*
   * delegates need it, and only the CampNavigator constructor creates it.
   */
  private CampaignDisplayFormats displayFormats = null;
  /**
   * Same object passed to setList, so the delete, pause and resume handlers read by index from the
   * rows actually shown.
   */
  private InteractionList list = null;
  /**
   * Long IDs of the interactions that were checked when the last sort was requested; rows are
   * matched by ID rather than index because sorting moves them.
   */
  private VArray selectCheck = new VArray();
  /**
   * Suffixes appended to the campaign type name by getEventTypeName; like the other labels here,
   * they are resolved once, with the browser locale current at construction.
   */
  private final String POLLING = I18n.get("message.status.eventType.polling",Localizer.getBrowserLocale());
  private final String DBL_PERMISSIONS = I18n.get("message.status.eventType.dblPermissions",Localizer.getBrowserLocale());
  /**
   * Alert texts used when the rollout selection is empty or mixes automated main messages with
   * other types.
   */
  String no_msgs = I18n.get("campaign.label.noSelectedMessage",Localizer.getBrowserLocale());
  String cannot_Schedule_msg= I18n.get("campaign.error.cannotLaunchAuto",Localizer.getBrowserLocale());

  /**
   * Labels that getStatusName puts in place of the stored status name.
   */
  private final String PAUSED = I18n.get("message.status.paused", Localizer.getBrowserLocale());
  private final String PREPARING = I18n.get("message.status.preparing", Localizer.getBrowserLocale());

  /**
   * constructor for CampaignSummaryPage
   * @param nav NewNavigator
   * @param request HttpServletRequest
   */

  public CampaignSummaryPage(NewNavigator nav, HttpServletRequest request){
    super(nav, request);
  }

   /**
   * set a Campaign
   * @param my_camp Campaign
   */

  public void setCampaign(Campaign my_camp){
    this.camp = my_camp;
  }

  /**
   * constructor for CampaignSummaryPage
   * @param nav CampNavigator
   * @param request HttpServletRequest
   */


  public CampaignSummaryPage(CampNavigator nav, HttpServletRequest request){
    // The list and page object are set only when the navigator holds a campaign, but
    // displayFormats is built either way.
    super(nav, request);
    camp = nav.getCampaign();
    displayFormats = new CampaignDisplayFormats(camp);
    if(camp != null){
        list = camp.getInteractions();
        setList(list);
        setObject(camp);
    }
 }


  /**
   * Get Comparator for a column
   */
  protected Compare getCompareObject(int column) {
    // Maps the column index to a comparator: 0 name, 1 segment name, 2 type, 3 effective date, 4
    // status, anything else null; columns 1 to 3 use inner classes of InteractionList, so getList
    // must return one.
    switch(column) {
    case 0: return new CompareByName();
    case 1: return ((InteractionList) getList()).new  CompareBySegmentName();
    case 2: return ((InteractionList) getList()).new CompareByType();
    case 3: return ((InteractionList) getList()).new CompareByEffectiveDate();
    case 4: return new CompareByStatus();
    default:
      return null;
    }
  }


  /**
   * Generate rolloutSchedule requirement algorithm
   * @param ev GoNoUpdateEvent
   */
  public void processEvent(GoNoUpdateEvent ev) {
    super.processEvent(ev);

    // Base navigation runs first; the selection check applies only when the next page is
    // rolloutSchedule.jsp.
    if(ev.getNextPage().equals("rolloutSchedule.jsp")){
       // Checked rows arrive as "index" values; with none, the user is alerted and the navigator's
       // rollout list is cleared, so the schedule page gets no stale selection.
       int[] indexes = getArrayIntParam("index");
       if(indexes.length == 0){
         ev.alertAndStay(no_msgs);
         ((CampNavigator)nav).setOrigionalRollOutList(null);
         return;
       }

       // automated main messages cannot be scheduled together with other message types
       InteractionList rollout_list = new InteractionList(list, indexes);

       boolean autoMainSelected = false;
       boolean otherTypesSelected = false;
       Interaction tempInter = null;

       // Each element sets one of the two flags; for example, a selection of [automated main,
       // trial] sets autoMain on the first pass and otherTypes on the second, which raises the
       // alert.
       for (int i=0; i<rollout_list.size(); i++){
         tempInter = (Interaction)rollout_list.elementAt(i);
         if ( tempInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE ){
            autoMainSelected = true;
         }
         else{
            otherTypesSelected = true;
         }
         if (autoMainSelected && otherTypesSelected){
            ev.alertAndStay(cannot_Schedule_msg);
         }
       }
       ((CampNavigator)nav).setOrigionalRollOutList(rollout_list);
    }
  }


  /**
   * Select interaction and go page
   * @param ev ListSelectAndGoEvent
   */
  public void processEvent(ListSelectAndGoEvent ev) {
    // The base handler chooses the selected object, so it must run before that object is read and
    // handed to the CampNavigator as the current interaction.
    super.processEvent(ev);
    ((CampNavigator)nav).setInteraction((Interaction)nav.getSelectedObject());
  }


  /**
   * process ListCreateObjectEvent
   * @param ev ListCreateObjectEvent
   */

  public void processEvent(ListCreateObjectEvent ev) {
    // Event campaigns can refuse new messages; the helper has already shown the alert when it
    // returns false.
    if(!isInteractionCreationAllowedForEtc(ev)){
      return;
    }
    Interaction inter = null;
    try {
      // The new interaction is bound to this campaign and made current and selected; it is not
      // added to the list here, only given the list through setListToAddAfterFirstSaveToDB.
      inter = new Interaction(camp);
    }
    catch(BusinessObjectNotCreatedException ex) {
      Debug.kcassert(false, "couldn't create interaction");
    }

    ((CampNavigator)nav).setInteraction(inter);
    nav.setSelectedObject(inter);
    inter.setListToAddAfterFirstSaveToDB(getList());
  }

  /**
   * is Interaction Creation allowed for ETC campaign
   * @param ev ListCreateObjectEvent
   * @return boolean
   */

  private boolean isInteractionCreationAllowedForEtc(ListCreateObjectEvent ev){
      // Only an event campaign that fails all four checks is refused: for example, an event
      // campaign with no segment model (or NONE), at least one main and follow-ups not allowed
      // returns false after the alert.
      if(camp.getType() != Campaign.EVENT_CAMPAIGN) return true;
      if(camp.getSegmentModel() != null && camp.getSegmentModel().getID() != SegmentModelRow.NONE) return true;
      if(!camp.hasMains()) return true;
      if(camp.isFollowUpAllowed()) return true;
      ev.alertAndStay(I18n.get("business.object.exception.cannotCreateMessage", loc));
      return false;

  }

  /**
   * process ListCloneEvent
   * @param ev ListCloneEvent
   */

  public void processEvent(ListCloneEvent ev){
    // Nothing changes unless the user confirms the duplicate prompt for this row.
    Interaction inter = (Interaction) getList().elementAt(ev.getIndex());
    String msg = null;
    
    msg = I18n.get("message.duplicateMessage.confirm", Localizer.getBrowserLocale(),new Object[]{inter.getName()});
    if (!ev.confirm(msg)){
        return;
    }
    
    // The type picks which campaign permission governs cloning and the label used in the refusal;
    // a type outside the four cases leaves cloning disallowed and the label empty.
    int type = inter.getType();
    boolean isCloningAllowed = false;
    String interTypeStr = "";
    switch(type)
    {    	
      case 1:
		    isCloningAllowed = camp.isTrialAllowed();
		    interTypeStr = I18n.get("message.type.trial" , loc);
		    break;
      case 2:
    		isCloningAllowed = camp.isMainAllowed();
    		interTypeStr = I18n.get("message.type.main" , loc);
    		break;
      case 3:
    		isCloningAllowed = camp.isFollowUpAllowed();
    		interTypeStr = I18n.get("message.type.followup" , loc);
    		break;
      case 4:
    		isCloningAllowed = camp.isAutomatedMainAllowed();
    		interTypeStr = I18n.get("message.type.automated" , loc);
    		break;
    }
    if (!isCloningAllowed){
    	ev.alert(I18n.get("message.duplicateMessage.cannotDuplicate.becauseNotAllowed", Localizer.getBrowserLocale(), 
    			new Object[]{interTypeStr}));
    	return;
    }
    
    // The copied row becomes a new interaction under the same campaign; its message is registered
    // with the campaign, and the clone is added to the shown list and made current and selected.
    InteractionRow newRow = inter.copyInteractionRow(false);
    Interaction newInter  = new Interaction (newRow, camp);
    
    Message newMessage = newInter.getMessage();
    camp.getOrAddMessages(newMessage);
    
    getList().addObjectToList(newInter);
    ((CampNavigator)nav).setInteraction(newInter);
    nav.setSelectedObject(newInter);
  } 
  
  /**
   * get seed list ad HTML
   * @param maxNum maximun length
   * @return String seedList in HTML
   */

  public String getHtmlSeed(int maxNum){
    // Like the other getHtml* delegates, this fails unless displayFormats was built by the
    // CampNavigator constructor.
    return displayFormats.getHtmlSeed(maxNum);
  }

  /**
   * get Tracking seed list ad HTML
   * @param maxNum maximun length
   * @return String trackingSeedList in HTML
   */

  public String getHtmlTracking(int maxNum){
    return displayFormats.getHtmlTracking(maxNum);
  }

  /**
   * get expiration ad HTML
   * @return String expiration in HTML
   */

  public String getHtmlExpiration(){
    return displayFormats.getHtmlExpiration();
  }

/**
 * get conversation as HTML
 */

 public String getHtmlConversation(){
    return displayFormats.getHtmlConversation();
 }

/**
 * get audience as HTML
 */

 public String getHtmlAudience(){
    return displayFormats.getHtmlAudience();
 }

/**
 * get Segment as HTML
 */


 public String getHtmlSegment(){
    return displayFormats.getHtmlSegment();
 }

/**
 * get effective date as HTML
 */

 public String getHtmlEffective(Interaction inter){
   String ret = null;
   Date date = inter.getEffectiveDate();
   // A missing effective date is shown as the localized "not set" text rather than a formatted
   // date.
   if(date==null){
      ret = I18n.get("not.set", Localizer.getBrowserLocale());
   }
   else{
      ret = CRMUtils.getHtmlDate(date);
   }
   return ret;
 }

 /**
  * get Html Select For RollOut
  * @param index index of list
  * @throws BusinessObjectException
  */

  public String getHtmlSelectForRollOut(int index) throws BusinessObjectException{
    Interaction inter = (Interaction) getList().elementAt(index);
    boolean checked = false;
    boolean disabled = false;

    // The checkbox is disabled when the interaction cannot roll out, is launched, or is disabled,
    // expired or terminated, or when the campaign has expired.
    if(!inter.canRollOut() || inter.isLaunched() ||
       camp.getStatus() == Campaign.STATUS_EXPIRED ||
       inter.getStatus() == Interaction.DISABLED ||
       inter.getStatus() == Interaction.EXPIRED ||
       inter.getStatus() == Interaction.TERMINATED){
      disabled = true;
    }

    // Re-checks rows after a sort by ID: if interaction 42 was checked at row 0 and the sort moves
    // it to row 3, selectCheck holds 42, so row 3 renders checked.
    if(selectCheck.size() > 0){//control checked checkbox
       Long compare_id = new Long(inter.getID());
       for(int i=0; i<selectCheck.size(); i++){
       Long checked_id = (Long)selectCheck.elementAt(i);
        if(checked_id.equals(compare_id)){
          checked = true;
          return getHtmlNameValue("index", index, checked, disabled);
        }
      }
    }
    return getHtmlNameValue("index", index, checked, disabled);
  }

  public boolean disableListCheckbox(){
    // Returns true only when no interaction is ready to roll out, so an empty list also yields
    // true.
    InteractionList list = (InteractionList)getList();
    for(int i=0; i < list.size(); i++){
        Interaction inter = (Interaction)list.elementAt(i);
        if(inter.isReadyToRollout()){
           return false;
       }
    }
    return true;
  }

  public boolean isPageReadOnly() {
    return false;
  }

  public void processEvent(GoAndReturnToCampaignNoUpdateEvent ev) {
    // The display helper prepares the target object before the base handler navigates away.
    displayFormats.prepareTQObject(ev);
    super.processEvent(ev);
  }

  /**
   * get combined event type name
   * @return String eventTypeName
   */

  public String getEventTypeName(){
    // Polling takes precedence; the double-permission suffix is added only for subscribe
    // campaigns.
    if(camp.isPollingChosen()){
      return camp.getTypeName() + POLLING;
    }
    else if(camp.getType()==Campaign.SUBSCRIBE_CAMPAIGN && camp.isDblPermissons()){
      return camp.getTypeName() + DBL_PERMISSIONS;
    }
    return camp.getTypeName();
  }

  /**
   * Sort ListSortEvent
   * @param ev ListSortEvent
   */

  public void processEvent(ListSortEvent ev) {
    // The posted indexes refer to the order before sorting, so IDs must be captured before
    // super.processEvent reorders the list.
    selectCheck.removeAllElements();

    //Get parameters (get checked item's ID)
    int[] test = getArrayIntParam("index");
    if(test.length > 0){
        for(int i=0; i<test.length; i++){
          Interaction interact = (Interaction)getList().elementAt(test[i]);
          Long interact_id = new Long(interact.getID());
          selectCheck.addElement(interact_id);
        }
    }

    super.processEvent(ev);
  }

  /**
   * get segment name
   * @param segment
   * @return String name
   */

  public String getSegmentName(Segment segment) {
      // A null segment is shown as the localized "none" text.
      if (segment == null) {
          return I18n.get("none", Localizer.getBrowserLocale());
      }
	  String _seg = segment.getName();
	  Debug.CE.println("result of _seg " + _seg);
	  return _seg;
  }

  /**
   * get interaction status name
   * @param inter
   * @return String status
   */

  public String getStatusName(Interaction inter){

    //Check if the interaction is complete; an incomplete one is shown as such.
    if(!inter.canRollOut()){
        return I18n.get("message.status.incomplete", Localizer.getBrowserLocale());
    }

    // Starts from the stored status name; an exportable interaction that is not all exportable
    // instances shows as preparing, and a paused one that is not expired or disabled shows as
    // paused, which wins because it is checked last.
    String currentStatus = inter.getStatusName();
    if(inter.getStatus() == Interaction.EXPORTABLE &&
       !inter.isAllExportableInstance()){
       currentStatus = PREPARING;
    }
    if ( inter.getStatus()!= Interaction.EXPIRED && inter.getStatus() != Interaction.DISABLED && inter.isInteractionPaused()){
       currentStatus = PAUSED;
    }
    return currentStatus;
  }

  /**
   * Delete ListDeleteEvent
   * @param ev ListDeleteEvent
   */

  public void processEvent(ListDeleteEvent ev) {
    // Stops if the page's values cannot be applied; otherwise deletion needs canDelete plus
    // confirmation, and a refusal shows the interaction's own reason.
    if(!callSetValues(ev, false)) return;
    Debug.kcassert(list != null);
    BusinessObject obj = (BusinessObject) list.elementAt(ev.getIndex());
    if(obj.canDelete()) {
      if(ev.confirm(I18n.get("campaign.edit.deleteConfirm", Localizer.getBrowserLocale()))) {
        list.deleteElement(ev.getIndex());
      }
    }
    else {
      String msg = ((Interaction) obj).getNoDeleteMsg();
      ev.alert(msg);
    }
  }

  /**
   * Pause ListPauseEvent
   * @param ev ListPauseEvent
   */

  public void processEvent(ListPauseEvent ev) {

    // Pausing is refused unless the interaction is launched or ready for launch; declining the
    // confirmation does nothing and shows no alert.
    Interaction interObj = (Interaction) list.elementAt(ev.getIndex());

    String  confirmMsg = I18n.get("message.pauseMessage.confirm", Localizer.getBrowserLocale(),new Object[]{interObj.getName()});
    String  msg = null;

    if (!interObj.isLaunched() && !interObj.isReadyForlaunch()){
       msg = I18n.get("message.pauseMessage.cannotPause.becauseNotLaunched", Localizer.getBrowserLocale());
    }

    /**** Confirm the user to Pause current an interaction  */

    else if ( ev.confirm(confirmMsg) ){

      // The in-memory pause and the row update are committed together; any exception rolls back
      // and shows the failure text, and the finally block closes the transaction on every path.
      TransactionManager tm = Database.getDB().getTransactionManager();
      try {

         interObj.pause();
         interObj.getInteractionRow().update(tm);
         tm.commit();
      }
      catch (Exception e) {
          Debug.CE.println("Caught an exception while trying to pause an interaction, message = " + e.getMessage());
          msg = I18n.get("message.pauseMessage.pauseFailed", Localizer.getBrowserLocale());
          tm.rollback();
      }
      finally {
         if (tm != null) {
            tm.close();
         }
      }
    }

    if (msg != null) {
        ev.alert(msg);
    }
  }

  /**
   * Resume ListResumeEvent
   * @param ev ListResumeEvent
   */

  public void processEvent(ListResumeEvent ev) {

    // Only a paused interaction can be resumed; on failure the alert text is followed by the
    // exception message.
    Interaction interObj = (Interaction) list.elementAt(ev.getIndex());

    String  confirmMsg = I18n.get("message.resumeMessage.confirm", Localizer.getBrowserLocale(),new Object[]{interObj.getName()});
    String  msg = null;

    /**** Confirm the user to Resume current an interaction  */

    if (!interObj.isInteractionPaused()){
       msg = I18n.get("message.resumeMessage.cannotResume.becauseNotPaused", Localizer.getBrowserLocale());
    }

    else if(ev.confirm(confirmMsg)) {

      TransactionManager tm = Database.getDB().getTransactionManager();
      try {

         interObj.resume();
         interObj.getInteractionRow().update(tm);

         Campaign camp = interObj.getCampaign();

         // A paused campaign is moved to status 2 when one of its interactions resumes.
         if(camp.getStatus() == Campaign.STATUS_PAUSED){
           camp.setStatus(2);
         }

         // The campaign row is written even when its status did not change, inside the same
         // transaction, so both rows commit or roll back together.
         camp.getCampaignRow().update(tm);
         tm.commit();
      }
      catch (Exception e) {
          Debug.CE.println("Caught an exception while trying to resume an interaction, message = " + e.getMessage());
          msg = I18n.get("message.resumeMessage.resumeFailed", Localizer.getBrowserLocale());
          msg = msg + e.getMessage();
          tm.rollback();
      }
      finally {
         if (tm != null) {
            tm.close();
         }
      }
    }

    if (msg != null) {
        ev.alert(msg);
    }

  }

  /**
   * Get mail farm name
   * @return String MailFarm Name
   */

  public String getMailFarmName(){

    // Without a campaign or mail farm the literal, unlocalized "Default" is returned.
    if(camp !=null && camp.getMailFarm() != null){
      return camp.getMailFarm().getName();
    }
    else{
        return "Default";
    }
  }

  /**
   * is Multiple Mail Farm Enabled
   * @return boolean
   */

  public boolean isMultipleMailFarmEnabled(){

    // Multiple mail farms count as enabled exactly when the direct-delivery system parameter is
    // false.
    return !UseDirectDelivery.getInstance().getBoolean();
  }

  /**
   * Get language name
   * @return String LanguageName
   */

  public String getLanguageName(){

    if(camp !=null && camp.getLanguage() != null){
      return camp.getLanguage().getName();
    }
    else{
        return "Default";
    }
  }


  /**
   * ExportCustomerList Event request
   * @param event ExportCustomerListEvent
   */

  public void processEvent(ExportCustomerListEvent event){

      // A fresh options object becomes the selected object and carries the event's second
      // parameter as its query string for the next page.
      ExportCLopts tmpholder = new ExportCLopts();
      nav.setSelectedObject(tmpholder);
      tmpholder.setQueryString(event.getParam2());

  }

  /**
   * Do nothing
   * @param ev
   */

  public void processEvent(ListPreviewEvent ev){

    Interaction inter = (Interaction)getList().elementAt(ev.getIndex());
    String msg = null;
  }

  /**
   * Do nothing
   * @param ev
   */


  public void processEvent(ListExportEvent ev){
  }



  /**
   * Only the hour and minute matter: the date fields are set to 0 and the seconds to 0, so this
   * suits a time-only DateFormat; for example, hour 14 and minute 5 with a short US time format
   * gives "2:05 PM".
   */
  public String getHtmlTime(DateFormat df, int hour, int minute){
      java.util.Calendar cal = java.util.Calendar.getInstance();
      cal.set(0,0,0,hour, minute,0);
      return df.format(cal.getTime());
  }


}
