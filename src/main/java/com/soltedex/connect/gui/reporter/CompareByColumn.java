package com.soltedex.connect.gui.reporter;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders DataObjects by one named column, choosing numeric, date or locale string comparison from
 * the column type.
 */
public class CompareByColumn implements Compare {

    private Locale locale = Localizer.getBrowserLocale();

    private String _mColName = null;
    private int _mColType= -1;

    public CompareByColumn(String col_name, int col_type) {
        _mColName = col_name;
        _mColType = col_type;
    }

    public void setColNum (String col_name) {
        _mColName = col_name;
    }

    public void setColType(int type) {
        _mColType = type;
    }

    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     *
     * @param o1 the first DataObject to be compared.
     * @param o2 the second DataObject to be compared.
     * @return a negative integer, zero, or a positive integer as the
     * 	       first argument is less than, equal to, or greater than the
	 *	       second.
     */

    public int compare( Object o1, Object o2 ) {
        DataObject my_o1 = (DataObject) o1;
        DataObject my_o2 = (DataObject) o2;

        // Types 1 and 5 compare as longs, 2, 3 and 8 as doubles, 6 as dates, and any other type as
        // strings.
        switch (_mColType) {
            case 1 :
            case 5 :
                 {
                    long value1_long = my_o1.getLong( _mColName );
                    long value2_long = my_o2.getLong( _mColName );

                    if( value1_long > value2_long ) {
                        return 1;
                    } else if( value1_long == value2_long ) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            case 2 :
            case 3 :
            case 8 :
                {
                    double value1_double = my_o1.getDouble( _mColName );
                    double value2_double = my_o2.getDouble( _mColName );
                    // A NaN on either side falls through to -1, so NaN values do not give a
                    // consistent order.
                    if ( value1_double > value2_double ) {
                        return 1;
                    } else if (value1_double == value2_double) {
                        return 0;
                    } else {
                        return -1;
                    }
            }
            case 6 :
                {
                    Date d1 = my_o1.getDate(_mColName);
                    Date d2 = my_o2.getDate(_mColName);

                    //Encode these to longs so null values sort less than non-null values.
                    if(d1 == null) {
                        // A null date becomes the epoch, so it ties with a real epoch date and
                        // sorts before later dates.
                        d1 = new Date(0);
                    }
                    if(d2 == null) {
                        d2 = new Date(0);
                    }
                    long dif = d1.getTime() - d2.getTime();
                    if (dif > 0) {
                        return 1;
                    } else if (dif < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
        default:
        {
                    String value1 = my_o1.getString(_mColName);
                    String value2 = my_o2.getString(_mColName);

                    // Strings sort by the browser locale collation rather than by char codes; a
                    // new Collator is made on every comparison.
                    Collator jpCollator = Collator.getInstance(locale);

                    return jpCollator.compare( value1, value2 );
                }
        }
    }
}
