package com.soltedex.connect.gui.html;

import java.util.Calendar;

public class SelectMinutes extends HtmlSelect
{
    private int interval = 15;

    public SelectMinutes(int interval)
    {
        this.interval=interval;
        // interval should divide 60; for example, 15 gives 00, 15, 30 and 45. Zero would cause
        // division by zero.
        for (int i=0; i < (60/interval); i++)
        {
            if (i==0) addElement("00");
            else    addElement("" + (i * interval));
        }
    }
    
    
    public void setSelectedValue(Calendar cal)
    {
        if (cal != null)
        {
            int minutes = cal.get(Calendar.MINUTE);
            // Rounds down to the interval; for example, 44 becomes 30. A result of 0 is given as "00",
            // matching the "00" entry.
            int temp = minutes/interval;
            temp*=interval;
            setSelectedValue(temp == 0 ? "00" : "" + temp);
        }
        else
            setSelectedIndex(-1);
    }
}
