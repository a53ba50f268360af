/*
 * Lists senders. The user can create a new sender, which is selected in the navigator and added to
 * this list after its first save, and can sort by name or by department name. A private filter
 * class defines which senders count as visible.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Sender;
import com.soltedex.connect.common.bl.admin.SenderList;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class SenderListPage extends ListPage
{
    /**
     * A value of 0 means no department filter is applied.
     */
    private long filterOnDepartment = 0;

    // we'll use this to filter out deactivated senders.
    private class departmentFilter
    {
        /**
         * Deactivated senders never match. With a department set, a sender matches if it belongs
         * to that department or is cross-department.
         */
        public boolean equals(Object obj)
        {
            Sender sobj = (Sender)obj;
            
            if (sobj.isDeactivate())
            	return false;
            	
            // If filterOnDepartment is 0 then there was no filter  
            if (filterOnDepartment == 0)
              return true;
            else
            	if (sobj.getDepartmentID() == filterOnDepartment ||
                    sobj.isCrossDepartment())
            	  return true;
            	else
            		return false;
        }
    }
    
    public SenderListPage(AdminNavigator nav, HttpServletRequest request)
    {
        super( nav, request );
        SenderList list = new SenderList();
        setList( list );
    }

    /**
     * Returns the list that the base class holds.
     */
    public BusinessObjectList getList()
    {
        super.getList();
        
        nav.getUserObject();
        
        return (super.getList());
    }

    protected Compare getCompareObject( int column )
    {
        switch ( column )
        {
            case 0:
                return new CompareByName();
            case 1:
                // The cast works because the constructor installed a `SenderList`; its inner
                // comparator needs that instance as its enclosing object.
                return ((SenderList)getList()).new CompareByDepartmentName();
            default:
                return null;
        }
    }

    public void processEvent( ListCreateObjectEvent ev )
    {
        Sender sender = new Sender();
        nav.setSelectedObject(sender);
        // Links the new sender so it is added to this list after it is first saved.
        sender.setListToAddAfterFirstSaveToDB(getList());
    }
}
