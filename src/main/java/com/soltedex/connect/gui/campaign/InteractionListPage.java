/*
 * Backs the campaign's interaction list view. It loads the campaign's interactions from
 * CampaignEditData into a cached list and a WrappedDataModelBS for the bound DataTable, and it
 * answers per-row questions for the view: rollout, pause, resume, and status and name labels. Row
 * actions find the current row and show a confirmation or information window through WindowsBean.
 * The confirmed execute methods change the interaction, save it and call refreshTable so the next
 * render reloads the list. Creation registers onInteractionAdded with GUINotifier for Interaction
 * events, destruction unregisters the same expression, and edit, content, rollout and stage
 * requests go to the injected page components.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.util.FacesUtils;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("InteractionListPage")
@Scope(ScopeType.EVENT)
public class InteractionListPage implements Serializable {

	/**
	 * Observer registry; createComponent and destroyComponent must pass it the same class and
	 * expression so that the subscription is really removed.
	 */
	@In(value="GUINotifier", create=true)
	private GUINotifier guiNotifier;
	@In(value="InteractionEditPage", create=true, required=false)
	private InteractionEditPage interactionEditPage;
	@In(value="AssociateContentPage", create=true, required=false)
	private AssociateContentPage associateContentPage;
	@In(value="RolloutMessagePage", create=true, required=false)
	private RolloutMessagePage rolloutMessagePage;
	@In(value="InteractionStagePage", create=true, required=false)
	private InteractionStagePage interactionStagePage;
	@In(value="InteractionListData", create=true)
	private InteractionListData interactionListData;
	@In("CampaignEditData")
	private CampaignEditData campaignEditData;
	@In("WindowsBean")
	private WindowsBean windowsBean;

	/**
	 * Caches that last for one request, since the component is event scoped; refreshTable nulls
	 * the list and the model so that the lazy getters rebuild them.
	 */
	private DataModel interactionsModel;
	private List<Interaction> interactions;
	/**
	 * Null means not computed yet; getHasInteractionsEnabledForRollout fills it on its first call
	 * and reuses it afterwards.
	 */
	private Boolean hasInteractionsEnabledForRollout;
	/**
	 * Bound table component; refreshTable and editInteration both use it, so it must be set before
	 * they run.
	 */
	private DataTable interactionTable;

	@Create
	public void createComponent() {
		guiNotifier.observe(Interaction.class, "#{InteractionListPage.onInteractionAdded}");
	}

	@Destroy
	public void destroyComponent() {
		guiNotifier.stopObserving(Interaction.class, "#{InteractionListPage.onInteractionAdded}");
	}

	public List<Interaction> getInteractions() {

		// Loaded once from the campaign's interaction collection and kept until refreshTable
		// clears it.
		if (null == interactions) {
			interactions = getCampaign().getInteractions().toList();
		}

		return interactions;
	}

	public DataModel getInteractionsModel() {
		if (null == interactionsModel) {
			// Wraps the same cached list, so the model and getInteractions always show the same
			// rows.
			WrappedDataModelBS dm = new WrappedDataModelBS();
			dm.setWrappedData(getInteractions());
			interactionsModel = dm;
		}

		return interactionsModel;
	}

	public boolean getHasInteractionsEnabledForRollout() {
		// Scans only until the first interaction that passes canRollout and caches that answer.
		// For example, if only the third row qualifies, the loop stops at the third row.
		if (null == hasInteractionsEnabledForRollout) {
			hasInteractionsEnabledForRollout = false;
			for (Interaction inter : getInteractions()) {
				if (canRollout(inter)) {
					hasInteractionsEnabledForRollout = true;
					break;
				}
			}
		}

		// The cached scan is combined with the live selection state on every call. The result is
		// true only when some row can roll out and at least one row is selected.
		return hasInteractionsEnabledForRollout && interactionListData.isHasInteractionsSelected();
	}

	public void associateContent(ActionEvent evt) {
		associateContentPage.getWindow().open();
	}

	public void rolloutInteractions(ActionEvent evt) {
		boolean autoMainSelected = false;
		boolean otherTypesSelected = false;
		List<Interaction> selectedInteractions = interactionListData.getSelectedInteractions();

		// Mixing automated main interactions with any other type is refused. For a selection of a
		// type 2 and a type 4 interaction, both flags are set on the second pass and the method
		// returns with an error. An empty or single-type selection opens the rollout window.
		for (Interaction i : selectedInteractions) {
			// type 4: automated main interaction
			if (i.getType() == Interaction.AUTOMATED_MAIN_MESSAGE)
				autoMainSelected = true;
			else
				otherTypesSelected = true;

			if (autoMainSelected && otherTypesSelected) {
				// pop up information window error
				windowsBean.showInformationWindow(
						KCFacesUtils.i18n("window.error.title"),
						KCFacesUtils.i18n("message.error.cannotRollout.becauseAutomatedSelected"),
						null, null);
				return;
			}
		}

		rolloutMessagePage.openWindow();
	}

	public void stageInteraction(ActionEvent evt) {
		Interaction inter = getCurrentInteraction();
		interactionStagePage.openStageWindow(campaignEditData.getCampaign(), inter);
	}
	
	public String showInteractionSummary() {
		return null;
	}

	public void pauseInteraction() {
		Interaction interObj = getCurrentInteraction();
		
		String confirmMsg = KCFacesUtils.i18n("message.pauseMessage.confirm", interObj.getName());

		// Pausing is confirmed only for interactions that are launched or ready for launch; any
		// other interaction gets an information window instead.
		if(!interObj.isLaunched() && !interObj.isReadyForlaunch()) {
			windowsBean.showInformationWindow(
					KCFacesUtils.i18n("window.information.title"),
					KCFacesUtils.i18n("message.pauseMessage.cannotPause.becauseNotLaunched"),
					null, null);
		}
		else {
			// The confirmation window is given the execute method's expression with the
			// interaction as its argument, which executePauseInteraction casts back.
			windowsBean.showConfirmationWindow(
			KCFacesUtils.i18n("window.confirmation.title"),
			confirmMsg,
			"#{InteractionListPage.executePauseInteraction}",
			interObj);
		}
	}	

	public void executePauseInteraction(Object object) {
		String msg = null;
		Interaction interObj = (Interaction)object;
		
		// The in-memory pause and the row update share this transaction. Any exception logs the
		// error, sets the error message and rolls back, and the finally block closes the
		// transaction on both paths.
		TransactionManager tm = Database.getDB().getTransactionManager();
		try {

				interObj.pause();
				interObj.getInteractionRow().update(tm);

			tm.commit();

		} 
		catch (Exception e) {
			Debug.CE.println("Caught an exception while trying to pause an interaction, message = " + e.getMessage());
			msg = KCFacesUtils.i18n("message.pauseMessage.pauseFailed");
			tm.rollback();
		}
		finally {
			if (tm != null) tm.close();
		}

		if (null != msg)
			windowsBean.showInformationWindow(KCFacesUtils.i18n("window.error.title"), msg ,null, null);
		
		// Runs after both success and failure, so the table reloads and shows the stored state.
		refreshTable();		
	}	

    
    /**
     * Resolves the row variable _interaction from the faces context. Callers use the result
     * without a null check, so the variable has to be set when the action runs.
     */
    private Interaction getCurrentInteraction(){
		return (Interaction)FacesUtils.resolveVariable("_interaction");
	}
    
	public void resumeInteraction() {
		Interaction interObj = getCurrentInteraction();

		String confirmMsg = KCFacesUtils.i18n("message.resumeMessage.confirm", interObj.getName());

		// Only paused interactions get a resume confirmation; canResume additionally requires
		// launched or ready-for-launch for the row button.
		if (interObj.isInteractionPaused()) {
			windowsBean.showConfirmationWindow(
					KCFacesUtils.i18n("window.confirmation.title"),
					confirmMsg,
					"#{InteractionListPage.executeResumeInteraction}",
					interObj); 

		} else {
			windowsBean.showInformationWindow(
					KCFacesUtils.i18n("window.information.title"),
					KCFacesUtils.i18n("message.resumeMessage.cannotResume.becauseNotPaused"),
					null, null);
		}
	}		

	public void executeResumeInteraction(Object object) {
		Interaction interObj = (Interaction) object;
		String msg = null;

		TransactionManager tm = Database.getDB().getTransactionManager();

		try {
				interObj.resume();
				interObj.getInteractionRow().update(tm);
			
				// The campaign row is written in the same transaction as the interaction, so both
				// are committed or rolled back together. The campaign's status changes only when
				// it is paused, but its row is updated either way.
				Campaign camp = interObj.getCampaign();
				// a paused campaign (4) becomes live (2) again
				if (camp.getStatus() == Campaign.STATUS_PAUSED) {
					camp.setStatus(2);
				}
				camp.getCampaignRow().update(tm);

			tm.commit();

		}
		catch (Exception e) {
			Debug.CE.println("Caught an exception while trying to resume an interaction, message = " + e.getMessage());
			msg = KCFacesUtils.i18n("message.resumeMessage.resumeFailed");
			// The exception message is appended directly after the localized failure text.
			msg += e.getMessage();
			tm.rollback();
		}
		finally {
			if (tm != null) tm.close();
		}

		if (null != msg)
			windowsBean.showInformationWindow(KCFacesUtils.i18n("window.error.title"), msg , null, null);

		refreshTable();		
	}	

	public void duplicateInteraction() {
		Interaction inter = getCurrentInteraction();
		windowsBean.showConfirmationWindow(
				KCFacesUtils.i18n("window.confirmation.title"),
				KCFacesUtils.i18n("message.duplicateMessage.confirm", inter.getName()),
				"#{InteractionListPage.executeDuplicateInteraction}",
				inter);
	}	

	public void executeDuplicateInteraction(Object object) {
		Interaction inter = (Interaction)object;
		int type = inter.getType();
		boolean isCloningAllowed = false;
		String interTypeStr = "";
		Campaign camp = getCampaign();

		// Each of the four types maps to the campaign's matching allow flag and a label. Any other
		// type leaves cloning disallowed and the label empty, so the refusal message shows a blank
		// type.
		switch(type){
		case 1:
			isCloningAllowed = camp.isTrialAllowed();
			interTypeStr = KCFacesUtils.i18n("message.type.trial");
			break;
		case 2:
			isCloningAllowed = camp.isMainAllowed();
			interTypeStr = KCFacesUtils.i18n("message.type.main");
			break;
		case 3:
			isCloningAllowed = camp.isFollowUpAllowed();
			interTypeStr = KCFacesUtils.i18n("message.type.followup");
			break;
		case 4:
			isCloningAllowed = camp.isAutomatedMainAllowed();
			interTypeStr = KCFacesUtils.i18n("message.type.automated");
			break;
		}

		if(!isCloningAllowed) {
			windowsBean.showInformationWindow(
					KCFacesUtils.i18n("window.information.title"),
					KCFacesUtils.i18n("message.duplicateMessage.cannotDuplicate.becauseNotAllowed", interTypeStr),
					null, null);

		} else {
			// Copies with false as the argument, then reloads the list so that the copy appears.
			inter.copyInteractionRow(false);
			refreshTable();
		}
	}	

	public void refreshTable() {
		// Clearing both caches makes the next getInteractions or getInteractionsModel call read
		// the campaign again; setDirty marks the table for re-rendering.
		interactions = null;
		interactionsModel = null;
		interactionTable.setDirty(true);
	}

	public void deleteInteraction() {
		Interaction obj = getCurrentInteraction();
		if (obj.canDelete()) {
			windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"),
					KCFacesUtils.i18n("message.deleteMessage.confirm", obj.getName()),
					"#{InteractionListPage.executeDeleteInteraction}",
					obj);
		}
		else {
			String msg = obj.getNoDeleteMsg();
			windowsBean.showInformationWindow("Information", msg, null, null);
		}
	}

	public void executeDeleteInteraction(Object o) {
		Interaction inter = (Interaction) o;
		inter.delete();
		// The campaign data is refreshed before the table caches are cleared, so the rebuilt list
		// is read from the refreshed campaign.
		campaignEditData.refresh();
		refreshTable();
	}

	public boolean canRollout(Interaction inter) {
		if (null == inter) return false;

		// Rollout is blocked when canRollOut is false, when the interaction is already launched,
		// when the campaign status equals 3, or when the interaction is disabled, expired or
		// terminated. A null interaction is never eligible.
		boolean rolloutDisabled = !inter.canRollOut()   ||
									inter.isLaunched()  ||
									getCampaign().getStatus() == 3 ||
									inter.getStatus() == Interaction.DISABLED    ||
									inter.getStatus() == Interaction.EXPIRED   ||
									inter.getStatus() == Interaction.TERMINATED ;

		return !rolloutDisabled;
	}
	
	public boolean canPause(Interaction inter) {
		// if it is exportable, it can't be paused
		return (!inter.isExportable());
	}
	
	/**
	 * True only for a paused interaction that is launched or ready for launch;
	 * isPauseNotApplicable is true when neither canPause nor canResume holds.
	 */
	public boolean canResume(Interaction inter) {
		return (inter.isLaunched() || inter.isReadyForlaunch()) 
					 && inter.isInteractionPaused();
	}

	public boolean isPauseNotApplicable(Interaction inter) {
		return (!canPause(inter) && !canResume(inter));
	}
	
	public String getSegmentName(Segment segment) {
		if(segment == null)
			return KCFacesUtils.i18n("none");

		String _seg = segment.getName();
		// Each resolved segment name is also written to the debug log.
		Debug.CE.println("result of _seg " + _seg);
		return _seg;
	}

	public String getContentName(Message message) {
		if(message == null)
			return KCFacesUtils.i18n("none");

		return message.getName();
	}

	public String getStatusName(Interaction inter) {
		// Labels are chosen in order. An interaction that cannot roll out is reported as
		// incomplete and nothing else is checked. An exportable one that is not exportable for
		// every instance reads preparing. A paused one that is neither expired nor disabled reads
		// paused, which overrides preparing. For example, an exportable, partly prepared and
		// paused interaction gives paused.
		if(!inter.canRollOut())
			return KCFacesUtils.i18n("message.status.incomplete");

		String currentStatus = inter.getStatusName();

		if (inter.getStatus() == Interaction.EXPORTABLE) {
			// shown as preparing until every instance is exportable
			if (!inter.isAllExportableInstance()) {
				currentStatus = KCFacesUtils.i18n("message.status.preparing");
			}
		}

		if (inter.getStatus()!=Interaction.EXPIRED &&
				inter.getStatus()!=Interaction.DISABLED &&
				inter.isInteractionPaused()) {
			currentStatus = KCFacesUtils.i18n("message.status.paused");
		}

		return currentStatus;
	}

	public Campaign getCampaign() {
		return campaignEditData.getCampaign();
	}

	public DataTable getInteractionTable() {
		return interactionTable;
	}

	public void setInteractionTable(DataTable interactionTable) {
		this.interactionTable = interactionTable;
	}

	/**
	 * Called through the expression registered in createComponent when an Interaction event is
	 * notified; it refreshes the campaign data and then reloads the table.
	 */
	public void onInteractionAdded(GUIEvent o) {
		campaignEditData.refresh();

		refreshTable();
	}

	public void newInteraction(ActionEvent evt) {
		interactionEditPage.newInteraction(campaignEditData.getCampaign());
	}

	public void editInteration(ActionEvent evt) {
		// Uses the table's current row rather than the _interaction variable that the other row
		// actions resolve.
		Interaction message = (Interaction)interactionTable.getRowData();
		interactionEditPage.editInteraction(campaignEditData.getCampaign(),message.getID());
	}

}
