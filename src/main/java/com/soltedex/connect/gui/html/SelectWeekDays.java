/*
 * Lists the default locale's weekday names from DateFormatSymbols, each with its array index plus
 * one as its value.
 */
package com.soltedex.connect.gui.html;

import java.text.DateFormatSymbols;

public class SelectWeekDays extends HtmlSelect
{
    public SelectWeekDays()
    {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] weekDays = dfs.getWeekdays();
        for (int i=0; i < weekDays.length; i++)
            addElement(weekDays[i], Integer.toString(i+1));
    }
}
