/*
 * Builds a one-line English description of a customer filter from its name, optional interest and
 * time qualifiers, operator and values, for example "Customers where Age is between 18 and 30".
 * format assembles the sentence and calls formatVal for each value. formatVal renders each value
 * in the browser locale: dates go through the date localizer, and other values go through the
 * number localizer, keyed by the filter type.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Date;
import java.util.Locale;

public class FormatFilter extends CRMObject
{
    static public String format(Filter filter)
    {
        String filterName = "Customers where " + filter.getName();

        String operatorName = filter.getOperatorName().toLowerCase();

        VArray values = filter.getValues();

        int filterType = filter.getType() ;

        String interest = null;
        String time = null;
        String strValues = null;

        if(filter.getInterestID() != 0)
            interest = " for an interest in " + filter.getInterestName();

        if(filter.getTime() != 0)
            time = " from " + filter.getTimeName().toLowerCase();

        // One value stands alone. Two values are joined with " and " for a plain filter, or with "
        // to " when a before/after prefix is set; for example 5 and 10 with BEFORE give "5 to 10
        // day(s) prior to the launch date". Three or more values are comma separated.
        if( values.size() == 1 )
            strValues = formatVal( values.elementAt( 0 ), filterType ) ;
        else
            if( values.size() == 2 )
            {
                strValues = formatVal( values.elementAt( 0 ), filterType ) ;

                if( filter.getBeforeAfterDatePrefix() == Filter.NOT_BEFORE_AFTER )
                    strValues += " and ";
                else
                    strValues += " to ";

                strValues += formatVal( values.elementAt( 1 ) , filterType) ;
            }
            else
                for( int i = 0; i < values.size(); i++ )
                    if( strValues == null )
                        strValues = formatVal( values.elementAt( i ), filterType );
                    else
                        strValues += ", " + formatVal( values.elementAt( i ), filterType );

        // Only BEFORE and AFTER add a day-offset suffix; any other prefix leaves the values text
        // unchanged.
        switch( filter.getBeforeAfterDatePrefix() )
        {
        case Filter.BEFORE:
            strValues += " day(s) prior to the launch date";
            break;
        case Filter.AFTER:
            strValues += " day(s) following the launch date";
            break;
        }
        String ret = filterName;

        if(interest != null)
            ret += interest;

        if(time != null)
            ret += time;

        // operatorName is already lower case here, and the comparison ignores case. "starts with"
        // and "is not in list" skip the linking " is" that every other operator gets.
        if (!(operatorName.equalsIgnoreCase("Starts with")||operatorName.equalsIgnoreCase("Is not in list")))
        {
            ret += " is";
        }
        if(operatorName != null)
            ret += " " + operatorName;

        ret += " " + strValues;              
        return(ret);
    }

    /**
     * Returns null for a null value; non-date values are localized from their toString text.
     */
    private static String formatVal( Object val, int filterType )
    {
        Locale locale = Localizer.getBrowserLocale() ;
        String ret = null;
        if( val != null )
        {
        
            if( val instanceof Date )
                ret = Localizer.getLocalizedDate( ( Date ) val , Localizer.getBrowserLocale());
            else          
                {              
                    String locVal = Localizer.getLocalizedNumberValue(val.toString(), locale, filterType) ;
                    ret = locVal ;
                }
            }
        return(ret);
    }
}
