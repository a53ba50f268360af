/*
 * Offers the days 1 to 31. A birth-date variant adds an empty entry at index 31 that is selected
 * when no date is known.
 */
package com.soltedex.connect.gui.html;

import java.util.Calendar;
import java.util.Date;

public class SelectDays extends HtmlSelect
{
      public SelectDays()
    {
        for(int i = 1; i<= 31; i++)
            addElement(Integer.toString(i));
    }

    /**
       Added an additional day during Select BirthDate
     */
      public SelectDays(String birthDate){
          // The 32nd entry has an empty label and value "32", standing for an unknown day.
          for( int i=1; i <= 32; i++){
              if(i == 32)
              {
                  addElement("", Integer.toString(i));
              }
              else
                  addElement(Integer.toString(i));
          }
      }

    public void setSelectedValue(Calendar cal)
    {
        if (cal != null)
            setSelectedValue(cal.get(Calendar.DAY_OF_MONTH));
        else
            setSelectedIndex(-1);
    }
    
    //special case: without a date the empty entry is selected
    public void setSelectedValueBirthDate(Calendar cal)
    {
        // A null calendar selects index 31, the empty entry that only the birth-date constructor
        // adds.
        if (cal != null)
            setSelectedValue(cal.get(Calendar.DAY_OF_MONTH));
        else if (cal == null)
            setSelectedIndex(31);
        else
            setSelectedIndex(-1);
    }
    
    /**
     * A null date keeps Calendar.getInstance()'s current time, so today's day is selected.
     */
    public void setSelectedValue(Date date)
    {
        Calendar cal = Calendar.getInstance();
        if (date != null)
            cal.setTime(date);
        setSelectedValue(cal);
    }
}
