/*
 * Edits one quiet period, its start time, end time and day, for the navigator's campaign. The
 * constructor takes the selected object as a QuietPeriod and ties a new period's row to the
 * campaign row. setValues converts 12-hour input to 24-hour values, writes them into the row, then
 * asks the campaign whether the period overlaps others and throws if it does. alertMessage
 * recognises known problems by their message text and keeps the user on the page.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a page for defining quiet period
 */
public class QuietPeriodDefinePage extends NewJspPage implements OKCancelPage {
 
    private CampNavigator _mNav = null;
    private Campaign _mCamp = null;
    QuietPeriod period = null;
        
    // These parameters determine the start and end time of the quiet period.
    public static final String START_HOUR  = "startHour";
    public static final String START_MINUTE  = "startMinute";
    public static final String START_AM_PM   = "ampm1";
    public static final String END_HOUR = "endHour";
    public static final String END_MINUTE = "endMinute";
    public static final String END_AM_PM = "ampm2";

    public static final String DAY = "day";
    
    /**
     * alertMessage matches exceptions against these texts, so they must equal the messages the
     * thrown exceptions carry in the same locale.
     */
    public final String HOUR_PROBLEM = I18n.get("quietPeriod.error.hour", loc);
    public final String MINUTES_PROBLEM = I18n.get("quietPeriod.error.minutes", loc);
    public final String OVERLAPPING_PROBLEM = I18n.get("quietPeriod.error.newPeriodOverlapsExisting", loc);
            
    public QuietPeriodDefinePage(CampNavigator nav, HttpServletRequest request) {
        super(nav,request);
        
        _mCamp = nav.getCampaign();
        _mNav = nav;
        // Assumes the navigator's selected object is a QuietPeriod; the cast fails for any other
        // type.
        period = (QuietPeriod)nav.getSelectedObject();
        
        setObject(period);
        
        // Only a new period gets its row linked to the campaign row here.
        if ((_mCamp != null) && (period != null) && (period.isNewObject())){
            // which campaign does this quiet period belong to?
            period.getQuietPeriodRow().setCampaign(_mCamp.getCampaignRow());
        }
    }
    
    protected void setValues() throws BusinessObjectException {   
        int start_hour = getIntParam(START_HOUR,1);
        int start_minute = getIntParam(START_MINUTE,1);
        int start_ampm = getIntParam(START_AM_PM);

        // PM is applied when the am/pm value is 1 and its boolean form is true. For example, 3 PM
        // becomes 15. A start hour of 0 with PM becomes 12.
        if ((start_ampm ==1) && (getBoolParam(START_AM_PM))) {
            start_hour += 12;
        }

        int end_hour = getIntParam(END_HOUR,1);
        int end_minute = getIntParam(END_MINUTE,1);
        int end_ampm = getIntParam(END_AM_PM);
        
        // Unlike the start hour, an end hour of 0 is never shifted, so 0 PM stays 0.
        if ((end_ampm == 1) && (getBoolParam(END_AM_PM)) && (end_hour != 0)) 
            end_hour += 12; 
      
        int day = getIntParam(DAY,8);

        // The row is written before the overlap check, so a rejected period still holds the new
        // values in memory.
        period.getQuietPeriodRow().setStartHour(start_hour);
        period.getQuietPeriodRow().setStartMinute(start_minute);
        period.getQuietPeriodRow().setEndHour(end_hour);
        period.getQuietPeriodRow().setEndMinute(end_minute);
        period.getQuietPeriodRow().setDay(day);

        // The overlap check sees the times just written above.
        if (_mCamp.overlappsQuietPeriods(period))
            throw new BusinessObjectException(OVERLAPPING_PROBLEM);                                                   
    }

    /**
     * An error has been thrown in one of the setters, so alert the user
     * and stay on the page for the known quiet period problems.
     * @param ev : UIEvent
     * @param ex : Exception
     * @return   : boolean
     */
    protected boolean alertMessage(UIEvent ev, Exception ex) {        
        // Matching is by exact message text. Any exception whose message differs falls through to
        // the default handling.
        if (ex.getMessage().equals(HOUR_PROBLEM) || 
            ex.getMessage().equals(MINUTES_PROBLEM) ||
            ex.getMessage().equals(OVERLAPPING_PROBLEM) ) {
            ev.alertAndStay(ex.getMessage());
            return false;
        }        
        else            
            return super.alertMessage(ev, ex);
    }    
}
