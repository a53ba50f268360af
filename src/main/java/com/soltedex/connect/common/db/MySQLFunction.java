/*
 * Produces SQL text fragments for the SQLFunction interface, and callers splice these strings into
 * larger statements. Arguments go into the output verbatim; only toDateString adds quotes around
 * its value. addTime, subTime and diffTime convert unit names to TIMESTAMPADD and TIMESTAMPDIFF
 * units through getTimeModifier. truncTime has its own table of format codes and passes them to
 * trunc2_date. An unrecognised unit or format is reported through Debug.kcassert.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

import java.sql.Timestamp;
import java.util.Date;

public class MySQLFunction implements SQLFunction
{

    @Override
    public String setMINUS()
    {
        // EXCEPT is the keyword returned for the set-difference operator.
        return "EXCEPT";
    }

    @Override
    public String setSYSDATE()
    {
        return "NOW()";
    }

    @Override
    public String addTime(String timestamp, int interval)
    {
        // The unit defaults to days.
        return addTime(timestamp, interval, "days");
    }

    @Override
    public String addTime(String timestamp, int interval, String dateFormat)
    {
        // For example, addTime("NOW()", 3, "hours") yields "TIMESTAMPADD (hour, 3, NOW())".
        return "TIMESTAMPADD (" + getTimeModifier(dateFormat) + ", " + 
                                  interval + ", " + 
                                  timestamp + 
               ")";
    }
    
    @Override
    public String subTime(String timestamp, int interval)
    {
        return subTime(timestamp, interval, "days");
    }

    @Override
    public String subTime(String timestamp, int interval, String dateFormat)
    {
        // Subtraction reuses TIMESTAMPADD with a negated interval; for example, subTime("c", 2)
        // yields "TIMESTAMPADD (day, -2, c)".
        return "TIMESTAMPADD (" + getTimeModifier(dateFormat) + ", " + 
                                  -interval + ", " + 
                                  timestamp + 
               ")";
    }

    @Override
    public String truncTime(String timestamp)
    {
        return truncTime(timestamp, "days");
    }

    @Override
    public String truncTime(String timestamp, String dateFormat)
    {
        String  modifier = null;
        // Format names match case-insensitively; for example, truncTime("c", "hours") yields
        // "trunc2_date(c,'hh24')".
        if(dateFormat.equalsIgnoreCase("days"))
            modifier = "'dd'";
        else if(dateFormat.equalsIgnoreCase("hours"))
            modifier = "'hh24'";
        else if(dateFormat.equalsIgnoreCase("minutes"))
            modifier = "'mi'";
        else if(dateFormat.equalsIgnoreCase("1stDayOfMonth"))
            modifier = "'MM'";
        else if(dateFormat.equalsIgnoreCase("1stDayOfWeek"))
            modifier = "'W'";
        else
            Debug.kcassert(false,"truncTime - bad date format: " + dateFormat);
        return "trunc2_date(" + timestamp + "," + modifier + ")";
    }

    /*
     * Create decode statement with only the one decode parameter. Example:
     * descode ("SEGMENT_ID", "0", "hello")
     */
    @Override
    public String decode(String columnname, String value1, String result1)
    {
        StringBuffer  sb;
        sb = new StringBuffer(1000);

        // Builds a simple CASE; for example, decode("SEGMENT_ID", "0", "'hello'") gives "CASE
        // SEGMENT_ID WHEN 0 THEN 'hello' END". With no ELSE, non-matching rows yield NULL.
        sb.append("CASE ");
        sb.append(columnname + " ");
        sb.append("WHEN ");
        sb.append(value1 + " ");
        sb.append("THEN ");
        sb.append(result1 + " ");
        sb.append("END");
        return sb.toString();
    }

    /*
     * Create decode statement with only the one decode parameter and a default. Example:
     * descode ("SEGMENT_ID", "0", "hello", "hi")
     */
    @Override
    public String decode(String columnname, String value1, String result1, String defaultResult)
    {
        StringBuffer  sb;
        sb = new StringBuffer(1000);

        // Same CASE as the three-argument form, with the default placed in an ELSE branch.
        sb.append("CASE ");
        sb.append(columnname + " ");
        sb.append("WHEN ");
        sb.append(value1 + " ");
        sb.append("THEN ");
        sb.append(result1 + " ");
        sb.append("ELSE ");
        sb.append(defaultResult + " ");
        sb.append("END");
        return sb.toString();
    }

    /*
     * Retrieve the hint string; MySQL gets no hint, so an empty string is returned.
     */
    @Override
    public String getSQLHint(String hintstr) {
        return "";
    }

    @Override
    public String  toDateString(Object obj)
    {
        String  tsString;

        // A Date, including the java.sql subclasses, is formatted through Timestamp.toString as
        // "yyyy-mm-dd hh:mm:ss.f..."; any other object uses its own toString.
        if (obj instanceof Date) {
            Timestamp ts = new Timestamp(((Date)obj).getTime());
            tsString = ts.toString();
        }
        else
            tsString = obj.toString();
        Debug.DBV.println("Object converted to String " + tsString);

        return "convert(" + "\'" + tsString + "\'" + ", datetime)";
    }
    /*
     * has syntax "diffTime (date1 - date2)
     * where date1, date2 are strings showing a date in string form
     * eg: diffTime ("'2007-08-09 00:00:00' - '2007-08-01 00:00:00'", "SECONDS")
     */
    @Override
    public String  diffTime (String expr, String units)
    {
        String startdate = null;
        String enddate = null;
        String datepart = getTimeModifier(units);
        // Determine the index of "-" outside quoted literals in the expression and substring
        int index  = indexOfUnquoted(expr, '-');
        try {
            // For "'a' - 'b'" the dash is at index 4, so startdate is " 'b'" and enddate is "'a'".
            // The index-1 drops the space before the dash, so a character must sit there. With no
            // dash, index is -1 and substring(0, -2) throws, which is caught and reported.
            startdate = expr.substring(index+1);
            enddate = expr.substring(0,index-1);
            
        }catch(StringIndexOutOfBoundsException e){
            Debug.kcassert(false,"diffTime - bad expression format ('-' should be there): " + expr);
        }
        
        // TIMESTAMPDIFF(unit, start, end) gives end minus start, so the result is the left operand
        // minus the right.
        return "TIMESTAMPDIFF(" + datepart + "," + startdate + "," + enddate + ")";
    }

    /**
     * Each single quote flips the quoted state, so a doubled quote inside a literal flips twice
     * and leaves the state unchanged. Returns -1 when c never appears outside quotes.
     */
    static int indexOfUnquoted(String s, char c) {
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\'')
                quoted = !quoted;
            else if (ch == c && !quoted)
                return i;
        }
        return -1;
    }

    private String getTimeModifier(String dateFormat) {
        String datepart = null;
        
        // Accepts "seconds" in addition to days, hours and minutes, but not the month and week
        // formats that truncTime takes.
        if(dateFormat.equalsIgnoreCase("seconds"))
            datepart = "second";
        else if(dateFormat.equalsIgnoreCase("days"))
            datepart = "day";
        else if(dateFormat.equalsIgnoreCase("hours"))
            datepart = "hour";
        else if(dateFormat.equalsIgnoreCase("minutes"))
            datepart = "minute";
        else
            Debug.kcassert(false,"addTime - bad date format: " + dateFormat);
        return datepart;
    }

    @Override
    public String getNVL(String expr1, String expr2) {
        // IFNULL returns expr2 when expr1 is NULL.
        return "IFNULL(" + expr1 + "," + expr2 + ")";
    }

    @Override
    public String toNumberString(String number) {
        // DECIMAL(36,6) holds up to 36 digits, 6 of them after the decimal point.
        return "convert(" + number + ", decimal(36,6))";
    }
}
