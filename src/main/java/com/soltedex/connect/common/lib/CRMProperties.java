/*
 * Builds a properties table for a given name, taking it from an in-memory override registered
 * under that name if one exists, otherwise loading it from a file. Without an override, a system
 * property with that name can redirect to another path; the file system is tried first, then the
 * classpath root. Load and lookup failures are logged and leave the table empty rather than
 * throwing.
 */
package com.soltedex.connect.common.lib;

import com.solritra.common.io.CRMInputStream;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Overriding of Properties for KCSP
 */

public class CRMProperties extends Properties {

    private static final long serialVersionUID = -8148984202227673432L;
	/**
	 * Overrides are shared by every instance and are only consulted at construction, so they must
	 * be registered before the matching object is built.
	 */
	protected static Hashtable<String, Properties> propOverrides =
    new Hashtable<String, Properties>();
    public static void setOverride(String oName, Properties props) {
        propOverrides.put(oName, props);
    }
    public static Properties getOverride(String oName) {
        return propOverrides.get(oName);
    }

    public CRMProperties(String filename) {
        Properties ovrProps = getOverride(filename);
        if (ovrProps != null)
            putAll(ovrProps);
        else { 
            // The system property, when set, replaces the path, and that path is also used for the
            // classpath lookup.
            String sysProp = System.getProperty(filename);
            if (sysProp != null)
                filename = sysProp;
            InputStream in = null;
            try {
                in = new FileInputStream(filename);
            } catch (FileNotFoundException fnfe) {
            	in = getClass().getResourceAsStream("/"+filename);
            }
            if (in != null) {
                in = new CRMInputStream("CRMProperties file", in);
                try {
                    load(in);
                } catch (IOException ioe) {
                    Errors.println(ioe, "Properties load failed");
                } finally {
                    // Closing in finally releases the stream even when loading fails partway.
                    Util.close(in);
                }
            } else 
                Errors.printStackTrace("Properties not found: " + filename);
        }
    }
}
