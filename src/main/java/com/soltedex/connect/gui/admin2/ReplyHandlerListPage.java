/*
 * Lists reply handlers from a ReplyHandlerList created together with the page.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.ReplyHandlerList;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class ReplyHandlerListPage extends ListPage
{
    ReplyHandlerList list = new ReplyHandlerList();

    public ReplyHandlerListPage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        setList(list);
    }

    /**
     * Columns 0 to 3 sort by name, forwarded flag, archived flag and event ID using the list's
     * inner comparators; any other column returns null.
     */
    protected Compare getCompareObject(int column)
    {
        switch (column)
        {
            case 0: return new CompareByName();

			case 1: return list.new CompareByisForwarded();

			case 2: return list.new CompareByisArchived();

			case 3: return list.new CompareByEventID();

            default: return null;
        }
    }
}
