/*
 * Drives the rollout window for the messages chosen in a campaign, keeping its working data in the
 * injected RolloutMessageData bean so it survives this event-scoped page. The action methods set
 * an integer state in that bean: 0 to reset, 1 after schedule, 2 for customers, 3 for approvals
 * and 4 for notification. Most actions build an InteractionList from the campaign and the selected
 * interactions, check or change it, call update and mark the interactions table dirty so it
 * reloads. A launch may stop to ask for confirmation and then resume in a later request through
 * audienceCalculationConfirmOK. RuntimeExceptions from business calls are caught and passed to
 * KCFacesUtils.handleException.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.calc.AudienceCountCalcUtils;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.LockDown;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.InteractionAudienceCount;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.InteractionApprovalRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.common.sysparam.composer.AudienceCalculation;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.jsf.util.KCUtils;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.SelectTable;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.DataModel;
import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("RolloutMessagePage")
@Scope(ScopeType.EVENT)
public class RolloutMessagePage extends WindowPage {

  @In(value = "WindowsBean")
  private WindowsBean windowsBean;

  @In(value = "CampaignEditData")
  private CampaignEditData campaignEditData;
  @In(value = "InteractionListData", create = true)
  private InteractionListData interactionListData;
  @In(value = "RolloutMessageData", create = true)
  private RolloutMessageData rolloutMessageData;

  /**
   * Both models are built lazily on the first getter call and then reused for the rest of the
   * request, since the page is event-scoped.
   */
  private DataModel interactionsModel;
  private DataModel groupListModel;

  private SelectTable interactionsTable;

  /**
   * Read once when the page is created; it formats approver names and audience counts.
   */
  private Locale locale = Localizer.getBrowserLocale();

  /**
   * Wraps the interactions selected in InteractionListData the first time it is asked; later
   * changes to that selection are not seen until the next request builds a new page.
   */
  public DataModel getInteractionsModel() {
    if (null == interactionsModel) {
      WrappedDataModelBS dm = new WrappedDataModelBS();
      dm.setWrappedData(interactionListData.getSelectedInteractions());
      interactionsModel = dm;
    }
    return interactionsModel;
  }

  public DataModel getGroupListModel() {
    if (null == groupListModel) {
      WrappedDataModelBS dm = new WrappedDataModelBS();
      dm.setWrappedData(rolloutMessageData.getGroupList());
      groupListModel = dm;
    }
    return groupListModel;
  }

  public void setGroupListModel(DataModel groupListModel) {
    this.groupListModel = groupListModel;
  }

  public SelectTable getInteractionsTable() {
    return interactionsTable;
  }

  public void setInteractionsTable(SelectTable interactionsTable) {
    this.interactionsTable = interactionsTable;
  }

  /**
   * Approver type 0 lists content approvers and any other value lists launch approvers, the same
   * split addRemoveApproval uses for "aContent" and "aLaunch".
   */
  public Collection<SelectItem> getAprovees() {
    if (rolloutMessageData.getApproverType() == 0L) {
      return rolloutMessageData.getContentAprovees();
    } else {
      return rolloutMessageData.getLaunchAprovees();
    }
  }

  public void onApproverTypeChange(ValueChangeEvent evt) {
    rolloutMessageData.setApproverID((Long) evt.getNewValue());
    // The password is cleared so one typed for the previous approver is not sent with the new
    // approver's ID.
    rolloutMessageData.setPassword("");
  }

  /**
   * The conflict checks run in order, so only the first conflict found is reported and nothing is
   * stored. An already scheduled item only adds a warning, and scheduling still goes ahead. On
   * success the list is kept in the data bean and state 1 is set, which setSchedule relies on to
   * finish the job.
   */
  public void schedule(ActionEvent evt) {
    List<Interaction> list = rolloutMessageData.getSelectedInteractions();
    if (list != null && list.size() != 0) {
      InteractionList scheduledList = KCUtils.createInteractionList(campaignEditData.getCampaign(), list);
      if (scheduledList.hasFollowUpAndMain()) {
        KCFacesUtils.addFacesErrorMessage("You cannot schedule a main message and a followup message at the same time.");
        return;
      } else if (scheduledList.hasTrialAndMain()) {
        KCFacesUtils.addFacesErrorMessage("You cannot schedule a trial message and a main message for the same segment at the same time.");
        return;
      } else if (scheduledList.hasTrialAndFollowup()) {
        KCFacesUtils.addFacesErrorMessage("You cannot schedule a trial message and a followup message at the same time.");
        return;
      } else if (scheduledList.hasScheduledInteraction()) {
        KCFacesUtils.addFacesInfoMessage("One or more items are already scheduled; your changes will override any previous changes.");
      }
      rolloutMessageData.setScheduleList(scheduledList);
      rolloutMessageData.setState(1);
    } else {
      KCFacesUtils.addFacesErrorMessage("No messages were selected.");
    }
  }

  public void customers(ActionEvent evt) {
    rolloutMessageData.setState(2);
  }

  public void approvals(ActionEvent evt) {
    rolloutMessageData.setPassword("");
    rolloutMessageData.setState(3);
  }

  public void notification(ActionEvent evt) {
    rolloutMessageData.setState(4);
  }

  public void reset(ActionEvent evt) {
    rolloutMessageData.setState(0);
  }

  /**
   * Recalculates the audience counts for the whole campaign, not only the selected messages, then
   * marks the table dirty so the new counts show.
   */
  public void recalculate(ActionEvent evt) {
    AudienceCountCalcUtils.calculateAll(campaignEditData.getCampaign());
    interactionsTable.setDirty(true);
  }

  /**
   * Uses the list stored by schedule. With roll out now the current time is used; otherwise a date
   * must have been entered, or the method stops with an error and the state stays at 1.
   */
  public void setSchedule(ActionEvent evt) {
    InteractionList scheduledList = rolloutMessageData.getScheduleList();
    boolean rollOutNow = rolloutMessageData.isRolloutNow();
    Date date = null;
    if (rollOutNow) {
      date = new Date();
    } else {
      date = rolloutMessageData.getRollouteDate();
      if (date == null) {
        KCFacesUtils.addFacesErrorMessage("Please enter a date.");
        return;
      }
    }

    try {
      scheduledList.setRollOutNow(rollOutNow);
      scheduledList.setEffectiveDate(date);
      // The schedule list is checked against a list built from every interaction selected in
      // InteractionListData. If this or any later call throws a RuntimeException, the table is not
      // marked dirty and the state is not reset.
      scheduledList.isScheduledCorrectly(KCUtils.createInteractionList(campaignEditData.getCampaign(), interactionListData.getSelectedInteractions()));
      scheduledList.setScheduleChosed(true);
      scheduledList.update();

      interactionsTable.setDirty(true);
      rolloutMessageData.setState(0);
    } catch (RuntimeException e) {
      KCFacesUtils.handleException(e);
    }
  }

  /**
   * Needs at least one selected message and one selected group, and at least one user across those
   * groups.
   */
  public void sendNotification(ActionEvent evt) {
    List<Interaction> list = rolloutMessageData.getSelectedInteractions();
    if (list == null || list.size() == 0) {
      KCFacesUtils.addFacesErrorMessage("No messages were selected.");
      return;
    }
    List<GroupRow> groups = rolloutMessageData.getSelectedGroups();
    if (groups == null || groups.size() == 0) {
      KCFacesUtils.addFacesErrorMessage("Please select at least one group.");
      return;
    }
    StringBuffer emailAddresses = new StringBuffer();
    // Joins the email of every user in every selected group with ";", adding the separator only
    // once the buffer is non-empty. For example, users a and b in one group and c in another give
    // "a;b;c".
    for (GroupRow oneRow : groups) {
      VArray groupUsers = oneRow.getGroupUsers();
      for (int j = 0; j < groupUsers.size(); j++) {
        UserRow user = (UserRow) groupUsers.elementAt(j);
        String emailAddr = user.getEmailAddress();
        if (emailAddresses.length() > 0) {
          emailAddresses.append(";");
        }
        emailAddresses.append(emailAddr);
      }
    }
    if (emailAddresses.length() == 0) {
      KCFacesUtils.addFacesErrorMessage("There are no email addresses in the selected group(s).");
      return;
    }

    try {
      String messageSubject;
      // The subject names the message when exactly one is selected and says "Multiple Messages"
      // otherwise.
      if (list.size() == 1) {
        Interaction inter = list.get(0);
        messageSubject = "Launch Notification - " + inter.getName();
      } else {
        messageSubject = "Launch Notification - Multiple Messages";
      }
      // The text from buildMessage is only written to the debug output; the mail body comes from
      // buildNotification with the user's note.
      String notification = rolloutMessageData.buildMessage(list);
      Debug.CE.println("note  " + rolloutMessageData.getNote());
      Debug.CE.println("getEmailAddresses  " + emailAddresses);
      Debug.CE.println("getNotification  " + notification);
      String msg = rolloutMessageData.buildNotification(list, rolloutMessageData.getNote());
      rolloutMessageData.sendEmail(msg, messageSubject, emailAddresses.toString());
      // This info message is added only when sending did not throw.
      KCFacesUtils.addFacesInfoMessage("Notification has been sent to the selected group(s).");
    } catch (RuntimeException e) {
      KCFacesUtils.handleException(e);
    }
  }

  public void removeApproval(ActionEvent evt) {
    addRemoveApproval(1);
  }

  public void approve(ActionEvent evt) {
    addRemoveApproval(0);
  }

  /**
   * Type 0 approves and type 1 removes an approval. The approver ID, the password and the approval
   * kind from the approver type are all passed through, and the result is saved with update.
   */
  private void addRemoveApproval(int type) {
    List<Interaction> list = rolloutMessageData.getSelectedInteractions();
    if (list == null || list.size() == 0) {
      KCFacesUtils.addFacesErrorMessage("No messages were selected.");
      return;
    }
    try {
      InteractionList interactionsForApproval = KCUtils.createInteractionList(campaignEditData.getCampaign(), list);
      interactionsForApproval.approve(type, rolloutMessageData.getApproverID(), rolloutMessageData.getPassword(),
          rolloutMessageData.getApproverType() == 0L ? "aContent" : "aLaunch");
      interactionsForApproval.update();
      interactionsTable.setDirty(true);
    } catch (RuntimeException e) {
      KCFacesUtils.handleException(e);
    }
  }

  /**
   * Stores the launch list in the data bean before anything else, because a confirmation answered
   * in a later request launches that stored list.
   */
  public void setToLaunch(ActionEvent evt) {
    // Get list of selected messages
    List<Interaction> selectedList = rolloutMessageData.getSelectedInteractions();
    if (selectedList == null || selectedList.size() == 0) {
      KCFacesUtils.addFacesErrorMessage("No messages were selected.");
    } else {
      InteractionList list = KCUtils.createInteractionList(campaignEditData.getCampaign(), selectedList);

      rolloutMessageData.setLaunchList(list);
      if (list.size() > 0) {
        Interaction message = (Interaction) list.elementAt(0);
        int campaignType = message.getCampaign().getType();
        // The audience check uses the first message's campaign type. It is skipped for event,
        // subscribe and unsubscribe campaigns and whenever the AudienceCalculation setting is
        // true.
        if (!(campaignType == Campaign.EVENT_CAMPAIGN || campaignType == Campaign.SUBSCRIBE_CAMPAIGN || campaignType == Campaign.UNSUBSCRIBE_CAMPAIGN)) {
          // Ask for confirmation when an audience count is not calculated yet
          if (!AudienceCalculation.getInstance().getBoolean()) {
            for (int i = 0; i < list.size(); i++) {
              message = (Interaction) list.elementAt(i);
              AudienceCount ac = message.getAudienceCount();
              // The first message with a count that exists but is not calculated opens a
              // confirmation window and returns. The launch then waits for
              // audienceCalculationConfirmOK or audienceCalculationConfirmCancel, and later
              // messages are not checked.
              if (ac != null && !ac.isCalculated()) {
                String msg = MessageFormat.format("The audience has not been calculated for the message {0} (ID={1}). Continue with launch?", message.getName(), String.valueOf(message.getID()));
                windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"), msg, "#{RolloutMessagePage.audienceCalculationConfirmOK}", "#{RolloutMessagePage.audienceCalculationConfirmCancel}", null);
                return;
              }
            }
          }
        }
      }

      launch(list);
    }
  }

  /**
   * Creates a LockDown for each message into a new list, stored in the data bean so a cancel can
   * reload it. If any lock cannot be created, an error is shown and no message is launched.
   */
  private void launch(InteractionList list) {
    try {
      BusinessObjectList lockList = new BusinessObjectList();
      rolloutMessageData.setLockList(lockList);
      // lock the message/campaign.
      for (int i = 0; i < list.size(); i++) {
        Interaction inter = (Interaction) list.elementAt(i);

        try {
          LockDown lock = new LockDown(inter);
          lockList.addObjectToList(lock);
        } catch (BusinessObjectNotCreatedException e) {
          KCFacesUtils.addFacesErrorMessage("The message(s) could not be launched.");
          return;
        }
      }
      if (list != null) {
        list.isAllowedToLaunch();

        // Lock i belongs to message i, because both lists are filled in the same order. Only
        // messages that reach READY_FOR_LAUNCH or LAUNCHED set their campaign's status to 2 and
        // mark their lock as locked.
        for (int i = 0; i < list.size(); i++) {
          Interaction inter = (Interaction) list.elementAt(i);
          LockDown lock = (LockDown) lockList.elementAt(i);
          inter.launch();
          if ((inter.getStatus() == Interaction.READY_FOR_LAUNCH)
              || (inter.getStatus() == Interaction.LAUNCHED)) {
            Campaign camp = inter.getCampaign();
            camp.setStatus(2);
            lock.Locked();
          }
        }
      }

      // Counts the messages whose status is 1 or 3. The information window appears only when every
      // message in the list is counted. The locks are saved before that check, whatever the count
      // is.
      int count = 0;
      for (int i = 0; i < list.size(); i++) {
        if (((Interaction) list.elementAt(i)).getStatus() == 1 || ((Interaction) list.elementAt(i)).getStatus() == 3) {
          count++;
        }
      }
      lockList.update();

      if (count == list.size()) {
        windowsBean.showInformationWindow(KCFacesUtils.i18n("window.information.title"), "Your messages are now 'Ready for launch'.", null, null);
      }

      interactionsTable.setDirty(true);
    } catch (RuntimeException e) {
      KCFacesUtils.handleException(e);
    }
  }

  public void audienceCalculationConfirmOK(Object data) throws BusinessObjectException {
    launch(rolloutMessageData.getLaunchList());
  }

  /**
   * Calls reload on the lock list that launch last stored, if there is one; nothing happens when
   * none was stored.
   */
  public void audienceCalculationConfirmCancel(Object data) throws BusinessObjectException {
    BusinessObjectList lockList = rolloutMessageData.getLockList();
    if (lockList != null) {
      lockList.reload();
    }
  }

  /**
   * Content approval is not needed when the sending mode is 3. Then a missing approver shows "Not
   * Applicable" instead of "Not Approved".
   */
  public String getContentApproval(Interaction inter) {
    boolean contentNeeded = inter.getMsgSendingMode() != 3;
    String contentApproverName = getApproverName(inter, InteractionApprovalRow.CONTENT);
    if (contentApproverName == null) {
      contentApproverName = contentNeeded ? "Not Approved" : "Not Applicable";
    }
    return contentApproverName;
  }

  public String getLaunchApprover(Interaction inter) {
    String launchApproverName = getApproverName(inter, InteractionApprovalRow.LAUNCH);
    if (launchApproverName == null) {
      launchApproverName = "Not Approved";
    }
    return launchApproverName;
  }

  /**
   * Both content and launch names come from getContentApprover, and the approverType argument
   * picks which one. The method returns null when there is no approver. A deleted user's name is
   * put in parentheses, for example "( Name )".
   */
  public String getApproverName(Interaction interaction, int approverType) {
    User user = null;
    String approverName = null;

    user = interaction.getContentApprover(interaction, approverType);
    if (user != null) {
      approverName = Localizer.getLocalizedUserName(user, locale);
    }
    if (user != null && user.getStatus() == MasterDataRow.STATUS_DELETED) {
      approverName = "( " + approverName + " )";
    }

    return approverName;
  }

  /**
   * "Varies" is returned before the null assertion. Sending mode 1 reads the count for the SMS
   * filter, and any other mode reads the default count. A calculated count gives the localized
   * number followed by "(as of" and the count date; otherwise the calculation status name is
   * shown.
   */
  public String getCustomerCount(Interaction inter) {
    if (isVaries(inter)) {
      return "Varies";
    }
    String ret = "";
    Debug.kcassert(inter != null);
    AudienceCount aCount = null;
    if (inter.getMsgSendingMode() == 1) {
      aCount = inter.getAudienceCount(TargetingQueryTable.getInstance().getSMSFilterID());
    } else {
      aCount = inter.getAudienceCount();
    }
    long tCount = ((InteractionAudienceCount) aCount).getCalculatedCount();
    if (aCount.isCalculated()) {
      ret = CRMUtils.getHtmlTimeDate(aCount.getCountDate());
      ret = "" + Localizer.getLongAsLocalizedString(tCount, locale) + " (as of " + ret + ")";
    } else {
      ret = aCount.getCalculateStatusName();
    }
    return ret;

  }

  public boolean isVaries(Interaction inter) {
    return inter.isCustomerCountVaries();
  }

  /**
   * Resets the data bean before opening, so no state, selection or password from an earlier
   * rollout is shown.
   */
  public void openWindow() {
    rolloutMessageData.reset();
    open();
  }

  public void close(ActionEvent evt) {
    close();
  }
}
