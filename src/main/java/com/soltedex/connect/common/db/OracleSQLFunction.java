/*
 * Builds Oracle SQL text fragments for date arithmetic, truncation, decode, hints, null
 * substitution and literal conversion; every method only concatenates strings and runs nothing
 * against the database. Unit names such as days, hours or minutes are matched without regard to
 * case, and the overloads without a unit default to days.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

import java.sql.Timestamp;
import java.util.Date;

public class
OracleSQLFunction
    implements SQLFunction
{
    public String
    setMINUS()
    {
        return "MINUS";
    }
    
    public String
    setSYSDATE()
    {
        return "SYSDATE";
    }
    
    public String
    addTime(String timestamp, int interval)
    {
        return addTime(timestamp, interval, "days");
    }
    
    public String
    addTime(String timestamp, int interval, String dateFormat)
    {
        // Oracle date arithmetic counts in days, so the modifier divides the interval:
        // addTime("SYSDATE", 3, "hours") yields "SYSDATE + 3/24", three twenty-fourths of a day.
        return timestamp + " + " + interval + getTimeModifier(dateFormat);
    }
    
    public String
    subTime(String timestamp, int interval)
    {
        return subTime(timestamp, interval, "days");
    }
    
    public String
    subTime(String timestamp, int interval, String dateFormat)
    {
        // Same form with a minus: subTime("col", 30, "minutes") yields "col - 30/1440".
        return timestamp + " - " + interval + getTimeModifier(dateFormat);
    }

    public String
    truncTime(String timestamp)
    {
        return truncTime(timestamp, "days");
    }

    public String
    truncTime(String timestamp, String dateFormat)
    {
        // Each unit picks an Oracle trunc format mask; for example "hours" gives
        // "trunc(ts,'hh24')", cutting off minutes and seconds.
        String modifier = null;
        if (dateFormat.equalsIgnoreCase("days")) {
            modifier = "'dd'"; 
        }
        else if (dateFormat.equalsIgnoreCase("hours")) {
            modifier = "'hh24'"; 
        }
        else if (dateFormat.equalsIgnoreCase("minutes")) {
            modifier = "'mi'"; 
        }
        else if (dateFormat.equalsIgnoreCase("1stDayOfMonth")) {
            modifier = "'MM'"; 
        }
        else if (dateFormat.equalsIgnoreCase("1stDayOfWeek")) {
            // 'D' truncates to the starting day of the calendar week.
            modifier = "'D'"; 
        }
        else {
            // Any other unit name fails the assertion.
            Debug.kcassert(false, "truncTime - bad date format: " + dateFormat);
        } //else

        return "trunc(" + timestamp + "," + modifier + ")"; 
    }


	public String decode(String columnname, String value1, String result1)
	{
		return "decode(" + columnname + ", " + value1 + ", " + result1 + ")";
	}

	public String decode(String columnname, String value1, String result1, String defaultResult)
	{
		return "decode(" + columnname + ", " + value1 + ", " + result1 + ", " +defaultResult+ ")";
	}

    public String getSQLHint(String hintstr)
    {
        return "/*+ " + hintstr + " */";
    }

    /**
     * A Date goes through Timestamp so its text follows the yyyy-mm-dd hh:mm:ss pattern in local
     * time; any other object is used through its toString.
     */
    public String toDateString(Object obj)
    {
        String tsString = null;
        if(obj instanceof Date) {
            Timestamp ts = new Timestamp(((Date)obj).getTime());
            tsString = ts.toString();
        } else {
            tsString = obj.toString();
        }
        Debug.DBV.println("Object converted to String " + tsString);
        // strip fractional seconds
        int index = tsString.indexOf(".");
        if(index != -1) {
            tsString = tsString.substring(0, index);
        }
        return "to_date('" + tsString + "', 'YYYY-MM-DD HH24:MI:SS')";
    }

    private String
    getTimeModifier(String dateFormat)
    {
        // The divisor follows the interval: none for days, /24 for hours, /1440 minutes in a day;
        // any other unit fails the assertion.
        String divisor = null;
        if (dateFormat.equalsIgnoreCase("days")) {
            divisor = ""; 
        }
        else if (dateFormat.equalsIgnoreCase("hours")) {
            divisor = "/24"; 
        }
        else if (dateFormat.equalsIgnoreCase("minutes")) {
            divisor = "/1440"; 
        }
        else {
            Debug.kcassert(false, "addTime - bad date format: " + dateFormat);
        } //else

        return divisor; 
    }
    
    /**
     * Scales an expression measured in days, such as a difference of two Oracle dates, into the
     * given unit: a difference of 0.5 with "hours" becomes "(expr)*24", which evaluates to 12.
     */
    public String
    diffTime(String expr, String units)
    {
        int multiplier = 1;
        if (units.equalsIgnoreCase("seconds")) {
            multiplier = 86400; 
        }
        else if (units.equalsIgnoreCase("minutes")) {
            multiplier = 1440; 
        }
        else if (units.equalsIgnoreCase("hours")) {
            multiplier = 24; 
        }
        else if (units.equalsIgnoreCase("days")) {
            multiplier = 1; 
        }
        else {
            Debug.kcassert(false, "diffTime - bad units format: " + units);
        } //else

        return "(" + expr + ")*" + multiplier; 
    }
    
    public String 
    getNVL(String expr1, String expr2)
    {
        return "nvl(" + expr1 + "," + expr2 + ")";
    }
    
    public String
    toNumberString(String number)
    {
        return "to_number(" + number + ")";
    }  
}
