/*
 * Lazily creates one shared helper that looks up text by key in the "online_help" resource bundle
 * for the default locale.
 */
package com.soltedex.connect.gui.lib;

import java.util.PropertyResourceBundle;

public class OnlineHelper {
    /** Singleton instance of the class */
    private static OnlineHelper helper;

    protected PropertyResourceBundle baseBundle;

    public synchronized static OnlineHelper getInstance() {
        if (helper == null) {
            helper = new OnlineHelper();
        }

        return helper;
    }

    protected OnlineHelper() {
        this("online_help");
    }

    protected OnlineHelper(String baseName) {
        baseBundle = (PropertyResourceBundle) PropertyResourceBundle.getBundle(baseName);
    }

    /**
     * Throws MissingResourceException when the key is absent.
     */
    public String lookup(String name) {
        return baseBundle.getString(name);
    }
}
