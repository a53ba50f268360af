/*
 * A named value that shows in the shared name and value list. It is added only when its debug
 * object was verbose at construction. Its two columns line up with that list's Name and Value
 * headers.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.lib.ListItem;
import com.soltedex.connect.common.lib.Debug;

public class NameValuePair extends ListItem
{
    // NOTE - mimic first 2 cols of list that this item is added to
    private static final int NV_COL_NAME    = 0;
    private static final int NV_COL_VALUE   = 1;
    private static final int NV_COL_MAX     = 2;

    String itemName;
    Debug debug;

    public NameValuePair(String name, Debug debug)
    {
        super(NV_COL_MAX);    // matches number of cols in NVList

        // The name is qualified by the debug component, so component "Net" with name "count"
        // becomes "Net.count".
        itemName = debug.getComponent() + "." + name;
        this.debug = debug;

        if (debug.verbose)
        {
            setGUIColumnDescription(NV_COL_NAME, itemName);

            NameValueList.append(this);
        }
    }

    /**
     * The value column changes only while debug output is verbose; otherwise the update is
     * dropped.
     */
    public synchronized void update(String value)
    {
        if (debug.verbose)
        {
            setGUIColumnDescription(NV_COL_VALUE, value);
        }
    }

    public synchronized void update(int value)
    {
        if (debug.verbose)
        {
            setGUIColumnDescription(NV_COL_VALUE, value);
        }
    }

    public String toString()
    {
        return itemName;
    }

    public void remove()
    {
        NameValueList.remove(this);
    }
}
