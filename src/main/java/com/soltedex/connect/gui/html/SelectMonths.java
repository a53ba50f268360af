/*
 * Lists the browser locale's month names with values 0 to 11, matching Calendar.MONTH. A
 * birth-date variant adds an empty entry at index 12, which is selected when no date is given.
 */
package com.soltedex.connect.gui.html;

import com.soltedex.connect.gui.lib.Localizer;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SelectMonths extends HtmlSelect
{
    private  Locale locale = Localizer.getBrowserLocale();

    public SelectMonths()
    {
        DateFormatSymbols dfs = new DateFormatSymbols(locale);
        // Only the first 12 names are used.
        String[] monthNames = dfs.getMonths();
        for (int i=0; i < 12; i++)
        {
            addElement(monthNames[i], Integer.toString(i));
        }
    }

    public SelectMonths(String birthdate)
    {
        DateFormatSymbols dfs = new DateFormatSymbols(locale);
        String[] monthNames = dfs.getMonths();
        for (int i=0; i < 13; i++)
        {
            if(i == 12)
                addElement("", Integer.toString(i));
            else
                addElement(monthNames[i], Integer.toString(i));
        }
    }

    public void setSelectedValue(Calendar cal)
    {
        if (cal != null)
            setSelectedValue(cal.get(Calendar.MONTH));
        else
            setSelectedIndex(-1);
    }
    
    //special case if the selectMonth option can be null
    public void setSelectedValueBirthDate(Calendar cal)
    {
        // A null calendar selects index 12, the empty entry that only the birth-date constructor
        // adds.
        if (cal != null)
            setSelectedValue(cal.get(Calendar.MONTH));
        else if (cal == null)
            setSelectedIndex(12);
        else
            setSelectedIndex(-1);
    }

    /**
     * A null date keeps Calendar.getInstance()'s current time, so the current month is selected.
     */
    public void setSelectedValue(Date date)
    {
        Calendar cal = Calendar.getInstance();
        if (date != null) cal.setTime(date);
        setSelectedValue(cal);
    }
}
