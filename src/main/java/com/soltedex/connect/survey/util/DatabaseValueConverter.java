package com.soltedex.connect.survey.util;

import com.solritra.persistence.LocalizedException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between values and the US-locale strings used for database storage.
 */
public class DatabaseValueConverter {

    public static Integer convertDatabaseStringToInteger(String dbString) {
        try {
            Number number = NumberUtility.string2NumberForUSLocale(dbString, false);
            
            // Only whole numbers are accepted; a fractional parse yields a Double and gives null
            // rather than a truncated value.
            if (!(number instanceof Long)) {
                return null;
            }
            
            // Values beyond the int range wrap silently here, since intValue keeps only the low 32
            // bits.
            return number.intValue();
        } catch (LocalizedException iae) {
            iae.printStackTrace();
        }
        // Reached only when parsing fails; the stack trace is printed and the caller sees null, as
        // for a non-integer.
        return null;
    }

    public static String convertValueToDatabaseString(Integer integer) {
        return NumberUtility.number2StringForUSLocale(integer);
    }

    public static String convertValueToDatabaseString(BigDecimal bigDecimal) {
        return NumberUtility.number2StringForUSLocale(bigDecimal);
    }

    /**
     * Method used to split string into a set of strings.
     * The format of a separator is "\\:" which splits string with :
     * If input string is null will return null
     * 
     * @param stringToSplit a string to split
     * @param separator the separator of a string
     */
    public static String[] splitString(String stringToSplit, String separator) {
        String[] strings = null;
        
        if (stringToSplit == null || separator == null) {
            return null;
        }
        
        // The separator is a regular expression, so characters such as ":" or "|" may need
        // escaping; trailing empty pieces are dropped by String.split.
        strings = stringToSplit.split(separator);

        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].trim();
        }
        
        return strings;
    }

    public static Timestamp convertToTimestamp(Date date) {
        Timestamp timestamp = null;
        
        if (date == null) {
            return null;
        }
        
        // Formatting to whole seconds then reparsing drops the milliseconds of the Date.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timestamp = Timestamp.valueOf(dateFormatter.format(date));
        
        return timestamp;
    }
}
