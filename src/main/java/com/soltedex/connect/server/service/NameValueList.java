/*
 * Holds one process-wide two-column list of name and value entries, shared by every NameValuePair.
 * Its contents can be exported as a dump.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.dump.Dump;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.List;

public final class NameValueList extends CRMObject
{
    private static final String [] dumpListHeaders = { "Name", "Value" };

    private static List nvList = new List(dumpListHeaders);

    private NameValueList() { }

    /**
     * Removal is skipped when the pair is not in the list.
     */
    public static synchronized void remove(NameValuePair nv)
    {
        if (nv.amInList(nvList))
        {
            nvList.remove(nv);
        }
    }

    public static void append(NameValuePair nv)
    {
        nvList.append(nv);
    }

    public static Dump getDump()
    {
        return nvList.getDump();
    }
}
