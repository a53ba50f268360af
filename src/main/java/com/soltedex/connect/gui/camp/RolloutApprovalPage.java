/*
 * Builds the rollout approval page, where the user ticks interactions from the rollout list and
 * approves them for launch, content or both. processEvent reads the ticked "index" values, stores
 * that partial list in interactionsForApproval and as the page object, then calls updateObject
 * when a type parameter is present. setValues approves the stored list under a key made by joining
 * the two type parameters, and it asserts the list is set, so it depends on processEvent having
 * stored it first. The HTML getters render each row's checkbox state, the preselected type options
 * and the approver names.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.ListSortEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.InteractionApprovalRow;

public class RolloutApprovalPage extends RollOutList 
{
  public static final String P_USER_ID      = "userId";
  public static final String P_PASSWORD     = "password";
  
  public static final int APPROVED = 0;
  public static final int UNAPPROVED = 1;
  /**
   * Request parameter names read by setValues, processEvent and the checked getters; their values
   * are joined into the approval key.
   */
  public static final String LAUNCH_TYPE = "launch_type";
  public static final String CONTENT_TYPE = "content_type";

  /**
   * Localized alert texts resolved once with the inherited loc: no_msgs when no row is ticked,
   * no_approv_msg when neither type parameter is in the query.
   */
  String no_msgs = I18n.get("campaign.label.noSelectedMessage",loc, new Object[0]);  
  String no_approv_msg = I18n.get("message.rollout.error.no.approval",loc, new Object[0]);
  private InteractionList interactionsForApproval = null;
  /**
   * Browser locale used only to format approver names, separate from loc used for messages.
   */
  private Locale locale  = Localizer.getBrowserLocale();
  /**
   * Display interactions
   */
  public RolloutApprovalPage(CampNavigator nav, HttpServletRequest request)
  {
    super(nav, request);
    // Starting with no selection means getHtmlSelect leaves every row unticked until processEvent
    // stores a partial list.
    interactionsForApproval = null;
    setObject(interactionsForApproval);  
  }
  
  /**
   * Approves the selected interactions with the chosen launch and content types,
   * unless the event is a sort or a select-and-go.
   */
  protected void setValues()  throws BusinessObjectException
  {
    UIEvent event = loadEvent();
    // Sort and select-and-go events skip approval; any other loaded event approves the stored
    // list.
    if ( ! (event instanceof ListSortEvent) 
                    && ! (event instanceof ListSelectAndGoEvent))
                    {
      long userId = nav.getUser().getID();
      String launchType  = getStringParam(LAUNCH_TYPE);
      String contentType = getStringParam(CONTENT_TYPE);

      // Plain concatenation, e.g. launch type "a" and content type "Content" give "aContent", the
      // same key getCChecked tests for.
      String approvalKey = launchType + contentType;
      Debug.kcassert(interactionsForApproval != null, 
                      "The interactions for approval should not be null");
      interactionsForApproval.approve(loadEvent().getParam1AsInt(), 
                      userId, approvalKey);
                    }               
  }

  /** Process rollOutList event
   */
  public void processEvent(UIEvent ev)
  {
    //Get the array of interactions to approve
    int[] indexes = getArrayIntParam("index");
    // An empty selection alerts and returns before the stored list is replaced, so the previous
    // selection stays ticked.
    if (indexes.length == 0)
    {
      ev.alertAndStay(no_msgs);
      return;
    }
    //Get the original roll out list and created the partial list for approval
    InteractionList temp = ((InteractionList) getList())
    .getPartialList(
                    getArrayIntParam("index"));
    // The partial list is stored before the type check, so even when that check alerts, the
    // re-rendered rows show these interactions ticked.
    interactionsForApproval = temp;
    setObject(interactionsForApproval);
    // Alerts only when both parameters are absent; either one alone is enough to continue to the
    // update.
    if (!isQueryParamExist(LAUNCH_TYPE) && !isQueryParamExist(CONTENT_TYPE)){
      ev.alertAndStay(no_approv_msg);
      return;
    }
    updateObject(ev);
  }

  /** Updates are ignored on this page.
   */
  public void processEvent(UpdateAndGoEvent ev)
  {
  }

  public void processEvent(ListSelectAndGoEvent ev)
  {
    // After the base class handles the selection, the selected interaction becomes the navigator's
    // current interaction.
    super.processEvent(ev);
    ((CampNavigator)nav).setInteraction((Interaction)nav.getSelectedObject());
  }

  /**
   * Get Html of a list by passing index
   * <p>
   * 
   * @param index
   *          Index of a list
   * @return String Html select 'index'
   * @see #getHtmlNameValue
   */
  public String getHtmlSelect(int index)
  {
    Interaction inter = null;
    boolean select = false; boolean disable = false;
    // The index refers to the full displayed list, not the partial approval list.
    inter = (Interaction)getList().elementAt(index);
    //If the interaction is a side bar and the main is launched don't
    //let the user select it.
    if(((InteractionList) getList()).isMainLaunched(inter) &&
                    inter.getType() == Interaction.TRIAL_MESSAGE){
      // A trial message whose main is already launched, or any launched interaction, gets a
      // disabled checkbox.
      disable = true;
    }
    if (inter.isLaunched()) 
    {
    	disable = true;
    }

	  // A row is ticked only if it belongs to the partial list stored by processEvent.
	  if (interactionsForApproval != null && interactionsForApproval.isObjectExist(inter))
	  {
		  select = true;
	  }
	  return getHtmlNameValue("index", index, select, disable);
  }
  
  public String getCChecked()
  {
    String launchType  = getStringParam(LAUNCH_TYPE);
    String contentType = getStringParam(CONTENT_TYPE);
    String key = launchType + contentType;
    // The content option is checked only when the joined key equals "aContent" exactly.
    if (key.compareTo("aContent") == 0){
      return "checked";
    }
    return "";
  }

  public String getLChecked()
  {
    String launchType  = getStringParam(LAUNCH_TYPE);
    String contentType = getStringParam(CONTENT_TYPE);
    String key = launchType + contentType;
    // The launch option is preselected whenever any rollout interaction is direct-mail-only,
    // whatever the parameters say.
    if (isDirectMail() || key.compareTo("aLaunch") == 0){
      return "checked";
    }
    return "";
  }
  
  private boolean isDirectMail() {
    Interaction interaction = null;
    InteractionList list = getOrigionalRollOutList();
    // Scans the original rollout list and returns at the first direct-mail-only interaction; an
    // empty list gives false.
    for (int i = 0; i < list.size(); i++)
    {
    	interaction = (Interaction) list.elementAt(i);
      if (interaction.isDirectMailOnly()) return true;
    }
    return false;
  }

  /**
   * Get Content approver Name
   */
  public String getContentApproverName(int i)
  {
    return getApproverName(i,InteractionApprovalRow.CONTENT);
  }

  /**
   * Get Launch approver Name
   */
  public String getLaunchApproverName(int i)
  {
    return getApproverName(i,InteractionApprovalRow.LAUNCH);
  }

  /**
   * Get the required approvar name
   */
  public String getApproverName(int interaction, int approverType)
  {
    InteractionList list = getOrigionalRollOutList();
    Interaction inter =  (Interaction) list.elementAt(interaction);
    User user = null;
    String approverName = null;

    // A null approver yields a null name; an approver whose status is deleted is shown in
    // parentheses, e.g. "( name )".
    user = inter.getContentApprover(inter,approverType);
    if (user != null) approverName = Localizer.getLocalizedUserName(user, locale);
    
    if( user!=null && user.getStatus()== MasterDataRow.STATUS_DELETED){
      approverName ="( " + approverName + " )";
    }

    return approverName;
  }

}
