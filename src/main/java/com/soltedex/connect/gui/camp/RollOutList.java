package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.CompareByStatus;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.lib.ListPage;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Sortable list page over the navigator's original rollout interaction list. The constructor hands
 * that list to ListPage. getCompareObject chooses a comparator for each sortable column, and
 * getHtmlEffective renders an interaction's effective date for display.
 */
public class RollOutList extends ListPage
{
    public RollOutList(CampNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        InteractionList OrigionalRollOutList = nav.getOrigionalRollOutList();
        setList( OrigionalRollOutList );
    }

    public InteractionList getOrigionalRollOutList()
    {
        return (InteractionList)getList();
    }
    
    /**
     * Columns 0, 2, 3 and 4 are sortable. Column 1 and any other index trip the debug assertion
     * and return null. The type and date comparators are inner classes bound to the current list.
     */
    protected Compare getCompareObject(int column)
    {
        switch (column)
        {
        
            case 0:
                Debug.CE.println("CompareByName");
                return new CompareByName();
            case 2:
                return ((InteractionList)getList()).new CompareByType();
            case 3:
                return ((InteractionList)getList()).new CompareByEffectiveDate();
            case 4:
                return new CompareByStatus();
            default:
                Debug.kcassert(false, "Sort on column:"+column+" is not implemented yet");
                return null;
        }
    }
    
    public String getHtmlEffective(Interaction inter)
    {
        String ret = null;
        Date date = inter.getEffectiveDate();
        // A missing date shows the fixed text "Not set", which is not localized; any other date is
        // formatted by CRMUtils.
        if(date == null)
            ret = "Not set";
        else
            ret = CRMUtils.getHtmlTimeDate(date);
        
        return ret;
    }
    
}
