/*
 * Lazily loads vcustomer.properties into a static Properties and offers typed static getters over
 * it. The getters read that static field, so getInstance must have run first; VCLogger does this
 * in its constructor. A missing property is reported through Errors.escalateCritical. getInt and
 * getLong pass -1 to Numbers as the fallback. getDouble gives 0.0 when the text cannot be parsed,
 * and getDate gives null unless the value is a positive millisecond count.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Numbers;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.CRMProperties;

import java.util.Date;
import java.util.Properties;

public class VCConfig extends CRMObject
{
    private static VCConfig instance     = null;
    private static Properties properties = null;

    private int	  i	      = 0;
    private static final String propertiesFileName = "vcustomer.properties";

    /**
     * Synchronized so that concurrent first calls build only one instance and load the file once.
     */
    public static synchronized VCConfig getInstance()
    {
        if (instance == null)
        {
            instance = new VCConfig();
        }
        return instance;
    }

    private VCConfig()
    {
        properties = new CRMProperties(propertiesFileName);
    }

    private static String getValue(String name)
    {
        String value = (String) properties.get(name);
        if (value == null)
        {
            Errors.escalateCritical("Property not found (" + name + ") in " + propertiesFileName);
        }

        return value;
    }

    public static String getString(String name)
    {
        return getValue(name);
    }

    public static Date getDate(String name)
    {
        String value = getValue(name);
        long ms = Numbers.getLong(value, 0l);
        // A value of 0 or below gives null, as does text Numbers cannot read, since its fallback
        // is 0; for example "1000" gives a Date one second after the epoch.
        return (ms > 0) ? new Date(ms) : null;
    }

    public static int getInt(String name)
    {
        return Numbers.getInt(getValue(name), -1);
    }

    public static boolean getBoolean(String name)
    {
     // Only "true", in any letter case, gives true; any other text gives false.
     return (name != null && getString(name) != null
         && (getString(name).equalsIgnoreCase("true")));
    }
    
    public static long getLong(String name)
    {
        return Numbers.getLong(getValue(name), -1);
    }

    public static double getDouble(String name)
    {
        double result = 0.0;
        try
        {
            result = (Double.valueOf(getValue(name))).doubleValue();
        }
        catch (NumberFormatException e)
        {
            Errors.println(e);
        }

        return result;
    }
}
