package com.soltedex.connect.gui.campaign.ecruiser;

import java.util.Calendar;
import java.util.Date;

import simplica.util.DataUtils;
import simplica.util.filter.SimpleFilter;

/**
 * Accepts objects whose date property lies after the start of the day
 * the given number of days ago.
 */

public class BeforeDateFilter extends SimpleFilter {

    /**
     * Both calendars start at construction time, so the cutoff is fixed when the filter is built,
     * not when it runs.
     */
    private Calendar fromTime = Calendar.getInstance();
    /**
     * Reused across isValid calls, so one filter instance must not be shared between threads.
     */
    private Calendar updateTime = Calendar.getInstance();

    public BeforeDateFilter(String property, int days) {
        super(property, days);
        fromTime.add(Calendar.DAY_OF_MONTH, -1 * days);
        fromTime.set(Calendar.HOUR_OF_DAY, 0);
        fromTime.set(Calendar.MINUTE, 0);
        // Milliseconds are not reset, so the cutoff keeps the construction-time millisecond, e.g.
        // days=2 on the 10th gives the 8th 00:00:00.xxx.
        fromTime.set(Calendar.SECOND, 0);
    }

    public boolean isValid(Object obj) {
        // A null date property reaches setTime and fails; objects filtered here must carry a date.
        updateTime.setTime((Date) DataUtils.getDataObjectValue(property, obj));
        // Strictly after the cutoff; a timestamp equal to it is excluded.
        return fromTime.before(updateTime);
    }
}
