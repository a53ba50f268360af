/*
 * Offers the browser locale's AM/PM strings as options. Each option's value is its array index,
 * which lines up with Calendar.AM_PM, so setSelectedValue(Calendar) can select with that field
 * directly.
 */
package com.soltedex.connect.gui.html;

import com.soltedex.connect.gui.lib.Localizer;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class SelectAmPm extends HtmlSelect
{
    private Locale locale = Localizer.getBrowserLocale();

    public SelectAmPm()
    {
        DateFormatSymbols dfs = new DateFormatSymbols(locale);
        String[] ampmSymbols = dfs.getAmPmStrings();

        for (int i=0; i < ampmSymbols.length; i++)
            addElement(ampmSymbols[i], Integer.toString(i));
    }

    public void setSelectedValue(Calendar cal)
    {
        if (cal != null)
            setSelectedValue(cal.get(Calendar.AM_PM));
        else
            setSelectedIndex(-1);
    }
}
