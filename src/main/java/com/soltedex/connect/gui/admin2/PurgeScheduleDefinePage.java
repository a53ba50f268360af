/*
 * Edits one purge schedule, the navigator's selected object, turning the form's 12-hour start and
 * end times and its day into the row's 24-hour fields. alertMessage turns three known exception
 * messages into localized alerts that keep the user on the form and passes any other exception to
 * the superclass.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.PurgeSchedule;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class PurgeScheduleDefinePage extends NewJspPage implements OKCancelPage
{

	PurgeSchedule period = null;

	public static final String START_HOUR 	= "startHour";
	public static final String START_MINUTE = "startMinute";
	public static final String START_AM_PM = "ampm1";
	public static final String END_HOUR 		= "endHour";
	public static final String END_MINUTE 		= "endMinute";
	public static final String END_AM_PM 		= "ampm2";
	public static final String DAY = "day";
	/**
	 * alertMessage compares exception messages with these texts exactly, so any change in wording
	 * on either side stops the localized alert from appearing.
	 */
	public static final String HOUR_PROBLEM	 = "End hour must be greater (or equal) than (with) start hour";
	public static final String MINUTES_PROBLEM	 = "End minutes must be greater than (with) start minutes";
	public static final String OVERLAPPING_PROBLEM = "The new schedule period overlapps existing periods";

	public PurgeScheduleDefinePage( AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		this.period = (PurgeSchedule) nav.getSelectedObject();
		setObject(period);
	}

	protected void setValues() throws BusinessObjectException
	{

		int start_hour = getIntParam(START_HOUR, 1);
		int start_minute = getIntParam(START_MINUTE, 1);
		int start_ampm = getIntParam(START_AM_PM);

		// PM adds 12 only when the ampm1 parameter is both the integer 1 and true as a boolean;
		// for example, start hour 3 with PM becomes 15.
		if (start_ampm == 1 && getBoolParam(START_AM_PM))
			start_hour = start_hour + 12;

		int end_hour = getIntParam(END_HOUR, 1);
		int end_minute = getIntParam(END_MINUTE, 1);
		int end_ampm = getIntParam(END_AM_PM);

		// For example, end hour 11 with PM becomes 23.
		if ((end_ampm == 1) && getBoolParam(END_AM_PM) && end_hour != 0)
			//it's PM and it's not the calendar case with hour 12
			end_hour = end_hour + 12;

		int day = getIntParam(DAY, 8);

		period.getPurgeScheduleRow().setStartHour(start_hour);
		period.getPurgeScheduleRow().setStartMinute(start_minute);
		period.getPurgeScheduleRow().setEndHour(end_hour);
		period.getPurgeScheduleRow().setEndMinute(end_minute);
		period.getPurgeScheduleRow().setDay(day);

	}

    /**
     * Returns false after each known alert, ending the handling here. A null message matches none
     * of the texts and falls through to the superclass.
     */
    protected boolean alertMessage ( UIEvent ev, Exception ex)
    {
        if (HOUR_PROBLEM.equals( ex.getMessage()))
        {
            ev.alertAndStay( I18n.get("admin.configuration.purge.schedule.define.hour.problem", loc));
            return false;
        }
        if (MINUTES_PROBLEM.equals( ex.getMessage()))
        {
            ev.alertAndStay( I18n.get("admin.configuration.purge.schedule.define.minutes.problem", loc));
            return false;
        }
        if (OVERLAPPING_PROBLEM.equals( ex.getMessage()))
        {
            ev.alertAndStay( I18n.get("admin.configuration.purge.schedule.define.overlapping.problem", loc));
            return false;
        }
        return super.alertMessage(ev,ex);
    }
}
