/*
 * Loads testharness.properties into one static Properties table and answers typed lookups through
 * static getters. getInstance must run before any getter, because only the constructor fills that
 * shared table.
 */
package com.soltedex.connect.server.test;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Numbers;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.CRMProperties;

import java.util.Date;
import java.util.Properties;

/**
 *  Class to handle all access to the properties for the Kana Test Harness
 */
public class THConfig extends CRMObject {

    private static THConfig instance = null;
    private static Properties properties = null;

    private int    count = 0;

    private static final String propertiesFileName = "testharness.properties";


    /** Singleton pattern */
    public static synchronized THConfig getInstance() {
	// Creates the single instance on first call; the method is synchronized, so concurrent first
	// calls still build only one.
	if (instance == null) {
	    instance = new THConfig();
	}
	return instance;
    }

    private THConfig() {
        // Assigns the static table, so every static getter reads the file loaded here.
        properties = new CRMProperties (propertiesFileName);
    }

    private static String getValue (String propertyName) {
        String value = (String)properties.get(propertyName);
        // A missing key is escalated as critical; if control comes back, null is returned.
        if( value == null )
            Errors.escalateCritical("Property not found (" + propertyName +
                                 ") in " + propertiesFileName);
        return value;
    }


    public static java.lang.String getString(java.lang.String propertyName) {
        return getValue(propertyName);
    }

    public static Date getDate(java.lang.String propertyName) {
        String value = getValue(propertyName);
        long    longvalue   = Numbers.getLong(value, 0L);
        // A value of 0 or below, including the default 0 passed to Numbers.getLong, yields null
        // instead of a date.
        return (longvalue > 0)? new Date(longvalue): null;
    }

    public static int getInt(java.lang.String propertyName) {
        // -1 is the default passed to Numbers.getInt.
        return Numbers.getInt(getValue(propertyName), -1);
    }

    public static boolean getBoolean(java.lang.String propertyName) {
        // Only the text "true", in any letter case, gives true; a null name or missing value gives
        // false.
        return (propertyName==null || getString(propertyName) == null) ? false
            : getString(propertyName).equalsIgnoreCase("true");
    }

    public static long getLong(java.lang.String propertyName) {
        return Numbers.getLong(getValue(propertyName), -1L);
    }

    public static double getDouble(java.lang.String propertyName) {
        double result = 0.0;
        try {
            // Text that is not a valid double is logged, and 0.0 is returned.
            result = Double.valueOf(getValue(propertyName)).doubleValue();
        } catch (NumberFormatException e) {
            Errors.println(e);
        }
        return result;
    }

}
