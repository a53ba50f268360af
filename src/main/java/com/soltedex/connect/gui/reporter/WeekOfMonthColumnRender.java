/*
 * Renders a week-of-month cell from three whitespace-separated tokens (week, month number, year)
 * as "Week:" followed by the week, then the month name and year in the browser locale.
 */
package com.soltedex.connect.gui.reporter;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.gui.html.ColumnRenderer;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class WeekOfMonthColumnRender extends ColumnRenderer
{

    @Override
    public String render( String d )
    {
        // Null gives an empty string. Any other token count returns the input unchanged, and so
        // does a non-numeric month or year, after logging.
        if( d == null) return "";
        String weekMonthYear[] = d.trim().split("\\s+");
        if( weekMonthYear.length != 3) {
            return d;
        }
        // The week token is copied as given, without parsing.
        String week = weekMonthYear[0];
        Calendar cal = Calendar.getInstance();
        try {
            int month = Integer.parseInt(weekMonthYear[1]);
            int year = Integer.parseInt(weekMonthYear[2]);
            // Calendar months are zero-based, so month 3 becomes index 2; the day of month is set
            // to the first so that the month never rolls over.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.YEAR, year );
        } catch (NumberFormatException ex) {
            Errors.println(ex, "input week of month cannot be parsed " + d);
            return d;
        }
        String val = "Week:";
        val += week + " ";
        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy",Localizer.getBrowserLocale());
        val += df.format(cal.getTime());
        return val;
    }

}
