/*
 * Shows a campaign's quiet periods in a table and runs the create, edit, duplicate and delete
 * actions on them. The list is loaded lazily from QuietPeriodTable for the campaign in
 * CampaignEditData and wrapped in a data model. refreshTable drops both caches after a duplicate
 * or delete, or on a GUINotifier QuietPeriod event, so the next getter reloads from the table.
 * Create and edit hand off to QuietPeriodEditPage. Duplicate and delete first ask for confirmation
 * through WindowsBean, which calls the matching execute method by EL expression with the period as
 * its data.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.db.QuietPeriodTable;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.util.FacesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("QuietPeriodListPage")
@Scope(ScopeType.EVENT)
public class QuietPeriodListPage {
	// Public Seam components
	@In(value = "GUINotifier", create = true)
	private GUINotifier guiNotifier;
	
	@In("#{facesContext}")
	private FacesContext facesContext;
	
	// Program components
	@In(value = "CampaignEditData", required = false)
	private CampaignEditData campaignEditData;
	
	@In(value = "QuietPeriodEditPage", required = false)
	private QuietPeriodEditPage quietPeriodEditPage;

	@In(value = "WindowsBean", required = false)
	private WindowsBean windowsBean;
	
	public DataModel quietPeriodsModel;
	private List<QuietPeriod> quietPeriods;

	@Create
	public void createComponent() {
	    // destroyComponent removes this observer with the identical expression string.
	    guiNotifier.observe(QuietPeriod.class, "#{QuietPeriodListPage.onQuietPeriodUpdated}");
	}
	
	@Destroy
	public void destroyComponent() {
	    guiNotifier.stopObserving(QuietPeriod.class, "#{QuietPeriodListPage.onQuietPeriodUpdated}");
	}
	
	/**
	 * Every QuietPeriod event only clears the caches; the reload happens on the next getter call.
	 */
	public void onQuietPeriodUpdated(GUIEvent event) {
	    // refresh table
		refreshTable();
	}

	public DataModel getQuietPeriodsModel() {
		if (null == quietPeriodsModel) {
            WrappedDataModelBS dm = new WrappedDataModelBS();
            dm.setWrappedData(getQuietPeriods());
            quietPeriodsModel = dm;
		}
		return quietPeriodsModel;
	}

	public List<QuietPeriod> getQuietPeriods() {
		if (null == quietPeriods) {
			// CampaignEditData must be injected here even though its injection is optional. Each
			// stored row becomes a QuietPeriod built with a null second argument.
			CampaignRow campRow = campaignEditData.getCampaign().getCampaignRow();
			
			VArray<QuietPeriodRow> period_rows = QuietPeriodTable.getInstance().getRows(campRow);

			quietPeriods = new ArrayList<QuietPeriod>(period_rows.size());
			for (QuietPeriodRow row : period_rows.toList()) {
				quietPeriods.add(new QuietPeriod(row, null));
			}
		}
		return quietPeriods;
	}
	
	public void createQuietPeriod(ActionEvent evt) {
		quietPeriodEditPage.createQuietPeriod(campaignEditData.getCampaign());
	}

	public void editQuietPeriod(ActionEvent evt) {
		QuietPeriod period = getCurrentPeriod();
		
		quietPeriodEditPage.editQuietPeriod(campaignEditData.getCampaign(), period.getID());
	}
	
	/**
	 * The period summary goes into the confirmation text, and the period itself is passed as
	 * callback data to executeDuplicatePeriod.
	 */
	public void duplicateQuietPeriod(ActionEvent evt) {
		QuietPeriod period = getCurrentPeriod();
		
		String info = getQuietPeriodInfo(period);        
	    windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"), 
	    		KCFacesUtils.i18n("quietPeriod.duplicate.confirm", info), 
	    		"#{QuietPeriodListPage.executeDuplicatePeriod}", period); 
	}
	
	public void deleteQuietPeriod(ActionEvent evt) {
		QuietPeriod period = getCurrentPeriod();
		String info = getQuietPeriodInfo(period);
		
		// A period that canDelete rejects gets an information window with no callback, so nothing
		// is removed.
		if (period.canDelete()) {
			windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"), 
					KCFacesUtils.i18n("quietPeriod.delete.confirm", info), 
		    		"#{QuietPeriodListPage.executeDeletePeriod}", period);
		} else {
			windowsBean.showInformationWindow(KCFacesUtils.i18n("window.information.title"), 
			KCFacesUtils.i18n("quietPeriod.delete.cannotDelete", info), null, null);
		}
	}
	
	private String getQuietPeriodInfo(QuietPeriod period) {
		Locale locale = facesContext.getViewRoot().getLocale();
		String startTime = Localizer.getLocalizedTimeShort(getQuietPeriodStartTime(period), locale);
		String endTime = Localizer.getLocalizedTimeShort(getQuietPeriodEndTime(period), locale);
		
		// The result is the start time, end time and start day joined by slashes, with the times
		// formatted for the view's locale.
		return String.format("%s/%s/%s", startTime, endTime, getQuietPeriodStartDay(period));
	}
	
	public void executeDuplicatePeriod(Object data) {
		QuietPeriod period = (QuietPeriod) data;
		period.copyQuietPeriodRow();
		
		refreshTable();
	}
	
	private QuietPeriod getCurrentPeriod() {
		// The period is whatever the EL variable _quietPeriod resolves to when the action runs.
		return (QuietPeriod)FacesUtils.resolveVariable("_quietPeriod");
	}
	
	public void executeDeletePeriod(Object data) {
		QuietPeriod period = (QuietPeriod) data;
		period.delete();
		
		refreshTable();
	}
	
	private void refreshTable() {
		// Both caches must be cleared, or the old model would keep wrapping the stale list.
		quietPeriods = null;
		quietPeriodsModel = null;
	}

	public Date getQuietPeriodStartTime(QuietPeriod period) {
		if (null == period) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		QuietPeriodRow quietPeriodRow = period.getQuietPeriodRow();
		
		// The zero date fields carry no meaning; only the row's hour and minute matter. For
		// example, hour 22 and minute 30 give a Date whose time of day is 22:30, ready for
		// Localizer.
		cal.set(0, 0, 0, 
				quietPeriodRow.getStartHour(),
				quietPeriodRow.getStartMinute(),
				0);

		return cal.getTime();
	}

	public Date getQuietPeriodEndTime(QuietPeriod period) {
		if (null == period) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		QuietPeriodRow quietPeriodRow = period.getQuietPeriodRow();
		
		cal.set(0, 0, 0, 
				quietPeriodRow.getEndHour(),
				quietPeriodRow.getEndMinute(),
				0);

		return cal.getTime();
	}
	
	public String getQuietPeriodStartDay(QuietPeriod period) {
		if (null == period) {
			return null;
		}

		// The start day is read from the row's day field, while getQuietPeriodEndDay asks the
		// QuietPeriod itself. Both days go through QuietPeriod.getStringOfDay.
		return QuietPeriod.getStringOfDay(period.getQuietPeriodRow().getDay());
	}

	public String getQuietPeriodEndDay(QuietPeriod period) {
		if (null == period) {
			return null;
		}

		return QuietPeriod.getStringOfDay(period.getEndDay());
	}

}
