/*
 * Fills an HTML select with one option per Calendar day-of-week value, each labelled by
 * QuietPeriod.getStringOfDay and valued by its day number, then appends one more option numbered
 * 8.
 */
package com.soltedex.connect.common.bl.quiet.html;

import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.gui.html.HtmlSelect;

import java.util.Calendar;

public class SelectQuietWeekDays extends HtmlSelect {

    /**
     * Only constructs the select and discards it.
     */
    public static void main(String[] args) {
        new SelectQuietWeekDays();
    }

    public SelectQuietWeekDays() {
        Calendar cal = Calendar.getInstance();
        int minDay = cal.getMinimum(Calendar.DAY_OF_WEEK);
        int maxDay = cal.getMaximum(Calendar.DAY_OF_WEEK);
        // With java.util.Calendar the DAY_OF_WEEK range is 1 (SUNDAY) to 7 (SATURDAY), so this
        // adds seven options in that order, each option's value equal to its Calendar day
        // constant.
        for (int i = minDay; i <= maxDay; ++i) {
            addElement(QuietPeriod.getStringOfDay(i), i);
        }
        // extra entry after the week days
        addElement(QuietPeriod.getStringOfDay(8), 8);
    }
}
