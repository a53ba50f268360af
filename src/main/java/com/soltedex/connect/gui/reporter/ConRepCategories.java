/*
 * Holds a bit set of selected report categories. Builds the value text for an HTML input, which is
 * marked checked when it matches the current table selection.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.Debug;

/**
 * This bean represents the available report categories
 */

public class ConRepCategories extends BaseConversationPage {

    /**
     * Each category is a distinct power of two, so several can be combined with bitwise OR in
     * categories and tested with AND.
     */
    public final static int CAT_SUMMARY   = 0x1;
    public final static int CAT_CAMPAIGN   = 0x2;
    public final static int CAT_MESSAGE   = 0x4;
    public final static int CAT_SEGMENT   = 0x8;
    public final static int CAT_LINK   = 0x10;
    public final static int CAT_INTREST   = 0x20;
    public final static int CAT_DEMO   = 0x40;
    public final static int CAT_TIME   = 0x80;

    private long categories = 0;

    public void setCategories(String param) {
        // Throws NumberFormatException if param is not a decimal long, leaving categories
        // unchanged.
        categories = Long.parseLong(param);
    }

    public void setCategories(long param) {
        categories = param;
    }

    public long getCategories() {
    Debug.RP.println("categories: "+ categories);
        return categories;
    }

    /**
     * Returns, for example, "8", or "8 checked" when 8 equals getTableSelect(), for use as an
     * input's value followed by the checked flag.
     */
    public String ValueandChecked(long table) {
        String res = ""+table;
        if (table == getTableSelect()) {
                res += " checked";
        }
        return res;
    }
}
