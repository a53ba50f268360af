package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.AllCampaignList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.CampaignList;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.gui.campaign.ecruiser.BeforeDateFilter;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.jsf.HomePage;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.model.ECDataModel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.log.Log;

import simplica.util.filter.Conjunction;
import simplica.util.filter.Disjunction;
import simplica.util.filter.EqualsFilter;
import simplica.util.filter.Filter;

/** 
 * Campaigns page UI
 */
@Name("CampaignListPage")
@Scope(ScopeType.EVENT)
public class CampaignListPage {
	@Logger private Log log;
	
	@In(value="WindowsBean",required=false)
	@SuppressWarnings("unused")
	private WindowsBean windowsBean;
	
	@In("HomePage")
	@SuppressWarnings("unused")
	private HomePage homePage;
	
	@In(value="CampaignEditPage",create=true)
	@SuppressWarnings("unused")
	private CampaignEditPage campaignEditPage;
	
	@In(value="CampaignBasicInfoPage",required=false)
	@SuppressWarnings("unused")
	private CampaignBasicInfoPage campaignBasicInfoPage;
	
	/** filter combo box values */
	private Integer statusFilterValue = 1;
	/**
	 * A value of 0 means no date filter; the other values the combo offers are 7 and 30, the day
	 * counts passed to BeforeDateFilter.
	 */
	private Integer dateFilterValue = 0;
	
	private ECDataModel dataModel;
	private DataTable campaignsTable;

	/**
	 * lazy loads a custom data model
	 * @return a data model populated with the list of call objects
	 */
	public ECDataModel getDataModel(){
		// Built once per bean instance; duplicate and delete set this field back to null so the
		// next call reloads the campaigns from the list.
		if (null == dataModel) {
			AllCampaignList list = new AllCampaignList();			
			List<Campaign> campaignList = list.toList();
			
			dataModel = new WrappedDataModelBS();
			dataModel.setWrappedData(campaignList);
			// The filter from the initial combo values is applied at load, so the first render
			// already shows only status 1 rows.
			dataModel.setFilter(buildDataModelFilter());
		}
		return dataModel;
	}
	
	/**
	 * @return a select items collection for displaying in combo box
	 */
	public Map getStatusFilterItems(){
		// The returned map is keyed by label and valued by status code, since the combo box shows
		// the keys and submits the values.
		Hashtable<Long, String> codes = CampaignList.getPossibleStatusCodes();
		Map<String,Integer> result = new HashMap<String, Integer>();
		
		for (Map.Entry<Long, String> entry : codes.entrySet()){
			Integer resultValue = entry.getKey().intValue();
			String resultKey = entry.getValue();
			result.put(resultKey,resultValue);
		}
		// The "all" entry uses 0, which buildDataModelFilter treats as no status filter; a status
		// code of 0 would be hidden behind it.
		result.put(KCFacesUtils.i18n("campaign.filter.all"), 0);

		return result;
	}
	
	/**
	 * @return a select items collection for displaying in combo box
	 */
	public List<SelectItem> getDateFilterItems(){
		List<SelectItem> list = new LinkedList<SelectItem>();
		list.add(new SelectItem(0, KCFacesUtils.i18n("campaign.filter.all")));
		list.add(new SelectItem(7, KCFacesUtils.i18n("campaign.filter.last7Days")));
		list.add(new SelectItem(30, KCFacesUtils.i18n("campaign.filter.last30Days")));
		return list;
	}
	
	public void filter(ActionEvent evt){
		Filter filter = buildDataModelFilter();
		// The filter goes on the table's bound model, so it takes effect only after the JSF
		// binding has set campaignsTable.
		getCampaignsTable().getDataModel().setFilter(filter);
		// Marking the table dirty is what makes it refresh with the new filter.
		getCampaignsTable().setDirty(true);
	}

	/**
	 * @return A Filter composed of the filter boxes' current values
	 *   that should be used when creating a CampaignList (or filtering
	 *   an existing list).
	 */
	private Filter buildDataModelFilter() {
		// build parameters
		Filter statusFilter = null;
		Filter modifiedDateFilter = null;
		// Null and 0 both mean "all statuses", so no status filter is built.
		if (statusFilterValue != null && statusFilterValue != 0){
			// Selecting status 2 matches both status 2 and status 4 rows, since pause and resume
			// test for those two codes.
			if (statusFilterValue == 2){
				// special case: status 2 and 4
				statusFilter = new Disjunction(
						new EqualsFilter("status",2),
						new EqualsFilter("status",4));
			}
			else{
				statusFilter = new EqualsFilter("status",statusFilterValue);
			}
		}
		if (dateFilterValue!=null && dateFilterValue!=0){
			modifiedDateFilter = new BeforeDateFilter("updateDate",dateFilterValue);
		}
		
		// build query
		Filter filter = null;
		// With both filters set, a row must pass both; with one set, that filter is used alone;
		// with neither, null is returned and no rows are filtered out.
		if (null != statusFilter && null != modifiedDateFilter){
			filter = new Conjunction(statusFilter,modifiedDateFilter);
		}
		else if (null != statusFilter){
			filter = statusFilter;
		}
		else if (null != modifiedDateFilter){
			filter = modifiedDateFilter;
		}
		return filter;
	}
	
	/**
	 * Transitions a campaign to next state: paused campaign, as selected by user.
	 * To support asynchronous campaign actions, performs an status check
	 * to ensure that the campaign can pause and asks user
	 * for confirmation. 
	 * <p>If the campaign is in an invalid state to pause,
	 * an information message is shown instead.
	 * The actual call to PC is implemented in {@link executePauseCampaign}.
	 */
	public void pauseCampaign(){
		Campaign campaign = (Campaign)getCampaignsTable().getRowData();
		// Only campaigns in status 2 can be paused; any other status shows a message and no
		// confirmation.
		if (campaign.getStatus() == Campaign.STATUS_ACTIVE){
			String confirmMsg = KCFacesUtils.i18n("campaign.pauseCampaign.confirm", campaign.getName());
			// The campaign is attached to the confirmation, so the execute method gets the row
			// chosen here rather than reading the table again.
			windowsBean.showConfirmationWindow(
				KCFacesUtils.i18n("window.confirmation.title"),
				confirmMsg,
				"#{CampaignListPage.executePauseCampaign}",
				campaign);
		}
		else{
			String msg =KCFacesUtils.i18n("campaign.pauseCampaign.cannotPause");
			showInfo(msg);
		}
	}

	/** 
	 * Code-behind for {@code pauseCampaign}
	 * @see CampaignListPage#pauseCampaign()
	 */
	public void executePauseCampaign(Object attachedData){
		Campaign campaign = (Campaign)attachedData;
		// A false return from pause() shows an error, and the table is left as it was.
		if (!campaign.pause()){
			showInfo(KCFacesUtils.i18n("campaign.pauseCampaign.pauseFailed"));
		}
		else{
			getCampaignsTable().setDirty(true);
		}
	}
	
	/**
	 * Transitions a campaign to next state: resumed campaign, as selected by user. 
	 * To support asynchronous campaign actions, performs an status check
	 * to ensure that the resume operation can run and asks user
	 * for confirmation. 
	 * <p>If the campaign is in an invalid state to resume,
	 * an information message is shown instead.
	 * The actual call to PC is implemented in {@link executeResumeCampaign}.
	 */
	public void resumeCampaign(){
		Campaign camp = (Campaign)getCampaignsTable().getRowData();
		// Only campaigns in status 4 can be resumed.
		if (camp.getStatus() == Campaign.STATUS_PAUSED){
			String confirmMsg = KCFacesUtils.i18n("campaign.resumeCampaign.confirm", camp.getName());
			windowsBean.showConfirmationWindow(
				KCFacesUtils.i18n("window.confirmation.title"),
				confirmMsg,
				"#{CampaignListPage.executeResumeCampaign}",
				camp);
		}
		else{
			String msg = KCFacesUtils.i18n("campaign.resumeCampaign.cannotResume");
			showInfo(msg);
		}
	}
	
	/**
	 * Displays an informational dialog with the indicated message
	 */
	private void showInfo(String msg){
		windowsBean.showInformationWindow(
			KCFacesUtils.i18n("window.information.title"),
			msg,
			null,
			null);
	}

	/** 
	 * Code-behind for {@code resumeCampaign}
	 * @see CampaignListPage#resumeCampaign()
	 */
	public void executeResumeCampaign(Object data){
		Campaign campaign = (Campaign)data;
		boolean success = campaign.resume();
		if (!success){
			String msg = KCFacesUtils.i18n("campaign.resumeCampaign.resumeFailed");
			showInfo(msg);
		}
		else{
			getCampaignsTable().setDirty(true);
		}
	}

	/**
	 * Copies the selected campaign row
	 * and adds it to the list. To support asynchronous campaign actions,
	 * a confirmation dialog is first presented and to execute the
	 * copy execution, call executeDuplicateCampaign().
	 */
	public void duplicateCampaign(){
		Campaign camp = (Campaign)getCampaignsTable().getRowData();
		windowsBean.showConfirmationWindow(
			KCFacesUtils.i18n("window.confirmation.title"),
			KCFacesUtils.i18n("campaign.duplicateCampaign.confirm", camp.getName()),
			"#{CampaignListPage.executeDuplicateCampaign}",
			camp);			
	}
	
	/**
	 * Code-behind for {@code duplicateCampaign}
	 * @param data a campaign to clone
	 * @see CampaignListPage#duplicateCampaign()
	 */
	public void executeDuplicateCampaign(Object data){
		// note that data is the current row in campaigns table
		// so no need to get it again
		Campaign campaign = (Campaign)data;
		campaign.copyCampaignRow();
		// The copy adds a new campaign, so the cached model is dropped to force a reload that
		// includes it.
		dataModel = null;
		getCampaignsTable().setDirty(true);
	}
	
	/**
	 * Deletes the selected campaign from the list after a confirmation prompt.
	 * The actual deletion is done on {@code executeDeleteCampaign}
	 */
	public void deleteCampaign(){
		Campaign campaign = (Campaign)getCampaignsTable().getRowData();
		// If the campaign cannot be deleted, the message says whether it is expired or blocked for
		// another reason.
		if (campaign.canDelete()){
			windowsBean.showConfirmationWindow(
				KCFacesUtils.i18n("window.confirmation.title"),
				KCFacesUtils.i18n("campaign.deleteCampaign.confirm", campaign.getName()),
				"#{CampaignListPage.executeDeleteCampaign}",
				campaign);
		}
		else{
			String msg;
			if (campaign.isExpired()){
				msg = KCFacesUtils.i18n("campaign.deleteCampaign.cannotDelete.becauseExpired", campaign.getName());
			}
			else{
				msg = KCFacesUtils.i18n("campaign.deleteCampaign.cannotDelete.other", campaign.getName());
			}
				
			showInfo(msg);			
		}
	}

	/**
	 * Code-behind for {@code deleteCampaign}
	 * @param data the campaign to delete
	 * @see CampaignListPage#deleteCampaign()
	 */
	public void executeDeleteCampaign(Object data){
		Campaign campaign = (Campaign)data;
		campaign.delete();
		// The model is dropped so the deleted campaign does not stay in the cached list.
		dataModel = null;
		getCampaignsTable().setDirty(true);
	}
	
	public String getCustomerCount(Campaign campaign){
		AudienceCount count = campaign.getAudienceCount();
		// Single-customer event campaigns show "varies" before the audience count is checked.
		if (campaign.isSingleCustomerEventCamp()){
			return KCFacesUtils.i18n("campaign.list.customerCount.varies");
		}
		// A count that is not calculated yet shows its calculation status name in place of a
		// number.
		if (count.isCalculated()){
			return Localizer.getLongAsLocalizedString(count.getCount(), Localizer.getBrowserLocale());
		}
		else{
			return count.getCalculateStatusName();
		}
	}
	
	/** 
	 * Launches dialogs to obtain required information 
	 * needed to create a new campaign and a campaign edit modal window
	 * on success.
	 */
	public void newCampaign(ActionEvent evt){
		campaignBasicInfoPage.newCampaign();
	}
	
	public void editCampaign(ActionEvent evt){
		DataTable table = getCampaignsTable();
		Campaign campaign = (Campaign)table.getRowData();
		campaignEditPage.editCampaign(campaign.getID());
	}
	
	public Integer getStatusFilterValue() {
		return statusFilterValue;
	}

	public void setStatusFilterValue(Integer statusFilterValue) {
		this.statusFilterValue = statusFilterValue;
	}

	public Integer getDateFilterValue() {
		return dateFilterValue;
	}

	public void setDateFilterValue(Integer dateFilterValue) {
		this.dateFilterValue = dateFilterValue;
	}

	public DataTable getCampaignsTable() {
		return campaignsTable;
	}

	public void setCampaignsTable(DataTable campaignsTable) {
		this.campaignsTable = campaignsTable;
	}
}
