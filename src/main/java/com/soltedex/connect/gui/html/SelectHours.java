/*
 * Builds hour options for the browser locale. When Localizer.isTimeFormatDefault is true there are
 * 12 options, values 0 to 11, with 0 shown as 12. Otherwise there are 24 options, values 0 to 23.
 */
package com.soltedex.connect.gui.html;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Calendar;
import java.util.Locale;

public class SelectHours extends HtmlSelect
{
    private  Locale locale = Localizer.getBrowserLocale();

    public SelectHours()
    {
        if (Localizer.isTimeFormatDefault(locale))
        {
            for (int i=0; i < 12; i++)
            {
                String temp = "" + i;
                if (temp.equals("0"))
                {
                    Debug.CE.println("I am in my select hours logic");
                    temp = "12";
                }
                addElement(temp, "" + i);
            }
        }
        else
        {
            for (int i=0; i < 24; i++)
            {
                String temp = "" + i;
                addElement(temp, "" + i);
            }
        }
    }

    /**
     * Folds HOUR_OF_DAY into 0 to 11 to match the 12-hour values; for example 15 selects value 3
     * and 0 selects the entry labelled 12.
     */
    public void setSelectedValue(Calendar cal)
    {
        if (cal != null)
        {
            int default_time = cal.get(Calendar.HOUR_OF_DAY);
            if (default_time >= 12) default_time = default_time - 12;
            setSelectedValue(default_time);
        }
        else
            setSelectedIndex(-1);
    }

    /**
     * Uses HOUR_OF_DAY unchanged, to match the 24-option list.
     */
    public void setSelectedValueMilitary(Calendar cal)
    {
        if (cal != null)
        {
            int default_time = cal.get(Calendar.HOUR_OF_DAY);
            setSelectedValue(default_time);
        }
        else
            setSelectedIndex(-1);
    }
}
