/*
 * Backs the interest list page: the constructor installs a new InterestList, column 0 sorts by
 * name, and a create event selects a new Interest in the navigator and hands it the page's list
 * through setListToAddAfterFirstSaveToDB.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Interest;
import com.soltedex.connect.common.bl.admin.InterestList;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class InterestListPage extends ListPage
{
    public InterestListPage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        InterestList list = new InterestList();
        setList(list);
    }

    // EVENT HANDLING METHODS
     protected Compare getCompareObject(int column)
     { 
        switch (column)
        { 
            case 0 : return new CompareByName();
            // Any column other than 0 gets null, so no comparer is given for it.
            default : return null;
        } 
    }

    public void processEvent(ListCreateObjectEvent ev)
    { 
        Interest interest = new Interest();
        nav.setSelectedObject(interest);
        interest.setListToAddAfterFirstSaveToDB(getList());
     }
 
}
