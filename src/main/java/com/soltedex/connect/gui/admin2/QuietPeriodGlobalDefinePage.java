/*
 * Edits a system- or company-level quiet period (no day choice) taken from the navigator's
 * selected object, which the constructor binds as the page object. setValues copies the hour,
 * minute and day request fields into the period's row, converting PM hours to 24-hour form. It
 * then checks the updated row against the other periods of the same quiet level. Failures are
 * thrown as BusinessObjectException carrying one of the problem strings. alertMessage turns these
 * strings back into localized alerts that keep the user on the page.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.common.bl.quiet.QuietPeriodList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * handles the quiet period page without the days. 
 * This page is used for the system and company quiet periods, 
 * where you don't need to choose days.
 *
 */
public class QuietPeriodGlobalDefinePage extends NewJspPage implements OKCancelPage
{
	QuietPeriod period  = null;
	public static final String START_HOUR = "startHour";
	public static final String START_MINUTE = "startMinute";
	public static final String START_AM_PM = "ampm1";
	public static final String END_HOUR = "endHour";
	public static final String END_MINUTE = "endMinute";
	public static final String END_AM_PM = "ampm2";
	public static final String DAY = "day";
	/**
	 * alertMessage matches exception messages against these strings with exact equals, so a
	 * thrower must pass the constant text unchanged for the localized alert to appear.
	 */
	public static final String HOUR_PROBLEM = "End hour must be greater (or equal) than (with) start hour";
	public static final String MINUTES_PROBLEM = "End minutes must be greater than (with) start minutes";
	public static final String OVERLAPPING_PROBLEM = "The new quiet period overlapps existing periods";  
	
	public QuietPeriodGlobalDefinePage(AdminNavigator nav, HttpServletRequest
		request) 
	{
		super(nav, request);
		this.period = (QuietPeriod)nav.getSelectedObject(); 
		setObject(this.period);
	}
	
	protected void setValues() throws BusinessObjectException 
	{  
		int start_hour = this.getIntParam(START_HOUR, 1);
		int start_minute = this.getIntParam(START_MINUTE, 1);
		int start_ampm = this.getIntParam(START_AM_PM);  
		// A PM hour is shifted only when the parameter reads as 1 and as true, so a start of 3
		// with PM selected is stored as 15.
		if (start_ampm == 1 && this.getBoolParam(START_AM_PM)) {
			start_hour = start_hour + 12;
		}		  
		int end_hour = this.getIntParam(END_HOUR, 1);
		int end_minute = this.getIntParam(END_MINUTE, 1);
		int end_ampm = this.getIntParam(END_AM_PM);
		// An end hour of 0 is never shifted, so 0 with PM selected stays 0 instead of becoming 12.
		if (end_ampm == 1 && this.getBoolParam(END_AM_PM) && end_hour != 0) {
			end_hour = end_hour + 12;
		}
		// The values are written into the row before validation because the overlap check reads
		// them from the row; on an overlap the row already holds the new times.
		int day = this.getIntParam(DAY, 8);
		this.period.getQuietPeriodRow().setStartHour(start_hour);
		this.period.getQuietPeriodRow().setStartMinute(start_minute);
		this.period.getQuietPeriodRow().setEndHour(end_hour);
		this.period.getQuietPeriodRow().setEndMinute(end_minute);
		this.period.getQuietPeriodRow().setDay(day);	
		this.validateOverlapping(this.period);
	}
	 
	/**
	 * verifies that the given period doesnt overlapp existing periods.
	 * if overlaps throws an exception.
	 * @param period
	 * @throws BusinessObjectException if the period overlaps existing periods
	 */
	private void validateOverlapping(QuietPeriod period) 
	{
		// take all other periods with the same quietLevel as period.
		String quietLevel = period.getQuietPeriodRow().getQuietLevel();
		
		QuietPeriodList otherQuietPeriods = null;
		// The level comparison ignores case: SYSTEM loads the list from the no-argument
		// constructor, COMPANY loads the list for the period's own company ID.
		if ("SYSTEM".equalsIgnoreCase(quietLevel)) {
			otherQuietPeriods = new QuietPeriodList();			
		} else if ("COMPANY".equalsIgnoreCase(quietLevel)) {
			otherQuietPeriods = new QuietPeriodList(period.getQuietPeriodRow().getCompanyID());
		} else {
			// Only the SYSTEM and COMPANY levels are handled by this page.
			Debug.kcassert(false,"QuietPeriodGlobalDefinePage cannot accept other quiet levels than system or company");
		}
		
		// verify that the new period doesnt overlaps them.
		boolean overlapps = QuietPeriod.overlapsQuietPeriods(otherQuietPeriods.toList(), period);
		// The overlap result is reported through OVERLAPPING_PROBLEM, which alertMessage maps to
		// its localized text.
		if (overlapps) {
			throw new BusinessObjectException(OVERLAPPING_PROBLEM);
		}
	}

	/**
	 * Returns false after showing the alert and staying on the page; any message not in the three
	 * constants is passed to the superclass handler.
	 */
	protected boolean alertMessage(UIEvent ev, Exception ex) 
	{
		if (ex.getMessage().equals(HOUR_PROBLEM)) {
			ev.alertAndStay(I18n.get("admin.messages.quiet.global.define.hour.problem", this.loc));
			return false;
		}
		else if (ex.getMessage().equals(MINUTES_PROBLEM)) {
			ev.alertAndStay(I18n.get("admin.messages.quiet.global.define.minutes.problem", this.loc));
			return false;
		}
		else if (ex.getMessage().equals(OVERLAPPING_PROBLEM)) {
			ev.alertAndStay(I18n.get("admin.messages.quiet.global.define.overlapping.problem", this.loc));
			return false;
		}	
		else {
			return super.alertMessage(ev, ex);
		}	
	}

}
