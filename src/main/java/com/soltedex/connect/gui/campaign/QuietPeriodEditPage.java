/*
 * Drives the dialog that creates or edits one quiet period of a campaign, and supplies the option
 * lists for its time and day pickers. createQuietPeriod or editQuietPeriod loads the period into
 * the shared QuietPeriodEditData and opens the window. quietPeriodSave then checks the period
 * against the campaign's stored periods, writes it, closes the window and notifies GUINotifier
 * observers. Save and cancel both leave through close, which clears the edit data.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.db.QuietPeriodTable;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("QuietPeriodEditPage")
@Scope(ScopeType.EVENT)
public class QuietPeriodEditPage extends WindowPage {
    // Public Seam components
    @In(value = "GUINotifier", create = true)
    private GUINotifier guiNotifier;
    
    // Program components
    @In(value = "QuietPeriodEditData", required = true, create = true)
    private QuietPeriodEditData quietPeriodEditData;
    
    /**
     * Each option list is built on the first getter call and then reused for the life of this
     * event-scoped instance.
     */
    private List<SelectItem> hourSelectItems;
    private List<SelectItem> minuteSelectItems;
    private List<SelectItem> ampmSelectItems;
    private List<SelectItem> dayOfTheWeekSelectItems;

    public void createQuietPeriod(Campaign campaign) {
        quietPeriodEditData.createQuietPeriod(campaign);
        open();
    }

    public void editQuietPeriod(Campaign campaign, long periodId) {
        quietPeriodEditData.editQuietPeriod(campaign, periodId);
        open();
    }
    
    /**
     * The campaign's stored periods are reloaded from QuietPeriodTable for the overlap check. On
     * overlap an error message is added and the method returns with the window still open. Runtime
     * failures are handed to KCFacesUtils.handleException instead of propagating.
     */
    public void quietPeriodSave(ActionEvent evt) {
        try {
            QuietPeriod period = quietPeriodEditData.getQuietPeriod();
            
    		Campaign campaign = quietPeriodEditData.getCampaign();
    		CampaignRow campRow = campaign.getCampaignRow();
    		
    		VArray<QuietPeriodRow> period_rows = QuietPeriodTable.getInstance().getRows(campRow);

    		List<QuietPeriod> quietPeriods = new ArrayList<QuietPeriod>(period_rows.size());
    		for (QuietPeriodRow row : period_rows.toList()) {
    			quietPeriods.add(new QuietPeriod(row, null));
    		}

    		if (QuietPeriod.overlapsQuietPeriods(quietPeriods, period)) {
    		    KCFacesUtils.addFacesErrorMessage(KCFacesUtils.i18n("quietPeriod.error.newPeriodOverlapsExisting"));
    		    return;
    		}
            
            // A new period is added to the campaign's list once it is first saved
            if (period.isNewObject()) {
                period.setListToAddAfterFirstSaveToDB(campaign.getQuietPeriods());
            }
            period.update();
            
            close();

            // The event type comes from isNewObject as read after update, and the period's ID is
            // the payload. QuietPeriodListPage observes QuietPeriod events to drop its cached
            // table.
            guiNotifier.notify(QuietPeriod.class, 
                    period.isNewObject() ? GUIEventType.OBJECT_CREATED : GUIEventType.OBJECT_UPDATED,
                    period.getID());
        } catch (RuntimeException e) {
            KCFacesUtils.handleException(e);
        }
    }

    public void quietPeriodCancel(ActionEvent evt) {
        close();
    }
    
    @Override
    public void close() {
    	// Reset runs before the window closes, on both the save and the cancel path.
    	quietPeriodEditData.reset();
    	super.close();
    }

    public List<SelectItem> getHourSelectItems() {
        if (null == hourSelectItems) {
            hourSelectItems = new LinkedList<SelectItem>();
            
            // Values are the Integers 1 to 12. The rotate by one moves the last item to the front,
            // giving 12, 1, 2, ..., 11 as on a 12-hour clock.
            for (int hour = 1; hour <= 12; hour++) {
                hourSelectItems.add(new SelectItem(hour, "" + hour));
            }
            Collections.rotate(hourSelectItems, 1);
        }
        return hourSelectItems;
    }
    
    public List<SelectItem> getMinuteSelectItems() {
        if (null == minuteSelectItems) {
            minuteSelectItems = new LinkedList<SelectItem>();
            
            for (int min = 0; min <= 59; min++) {
                // Labels are zero-padded, so minute 5 shows as "05" while its value stays the
                // Integer 5.
                minuteSelectItems.add(new SelectItem(min, String.format("%02d", min)));
            }
        }
        return minuteSelectItems;
    }
    
    public List<SelectItem> getAmpmSelectItems() {
        if (null == ampmSelectItems) {
            ampmSelectItems = new LinkedList<SelectItem>();
            // The value is a Boolean: true stands for AM and false for PM.
            ampmSelectItems.add(new SelectItem(true, KCFacesUtils.i18n("time.am")));
            ampmSelectItems.add(new SelectItem(false, KCFacesUtils.i18n("time.pm")));
        }
        return ampmSelectItems;
    }
    
    public List<SelectItem> getDayOfTheWeekSelectItems() {
        if (null == dayOfTheWeekSelectItems) {
            dayOfTheWeekSelectItems = new LinkedList<SelectItem>();
            
            // Items follow the DayOfTheWeek constant order, using each constant's id as value and
            // its label as text.
            for (DayOfTheWeek d : DayOfTheWeek.values()) {
                dayOfTheWeekSelectItems.add(new SelectItem(d.getId(), d.getLabel()));
            }
        }
        return dayOfTheWeekSelectItems;
    }
}
