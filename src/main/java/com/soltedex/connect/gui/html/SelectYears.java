package com.soltedex.connect.gui.html;

import java.util.Calendar;
import java.util.Date;

public class SelectYears extends HtmlSelect
{
    public SelectYears()
    {
        this(10, -1);   // by default the previous year will be first down the list
    }

    public SelectYears(int numYears)
    {
        this(numYears,-1);  // by default the previous year will be first down the list
    }

    /**
     * Lists numYears years starting at currentYear + offset; the default offset of -1 starts from
     * the previous year.
     */
    public SelectYears(int numYears, int offset)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int currentYear = cal.get(Calendar.YEAR);
        for (int i=0; i < numYears; i++)
            addElement(Integer.toString(currentYear + offset + i));
    }

    public void setSelectedValue(Calendar cal)
    {
        if (cal != null)
            setSelectedValue(cal.get(Calendar.YEAR));
        else
            setSelectedIndex(-1);
    }
}
