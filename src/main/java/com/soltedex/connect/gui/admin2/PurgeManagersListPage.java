/*
 * Lists purge managers, sortable by name only. When the user opens the purge manager edit page, it
 * stores the selected row on the navigator as the purge manager for PurgeManagerDefinePage to
 * read.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.PurgeManagersList;
import com.soltedex.connect.common.bl.admin.PurgeSchedule;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class PurgeManagersListPage extends ListPage
{
	private AdminNavigator _mNav = null;
    	
	public PurgeManagersListPage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);	
		_mNav = nav;	
	 	PurgeManagersList list = new PurgeManagersList();
		setList(list);
	}
	
	protected Compare getCompareObject ( int c)
	{
		switch (c)
		{
			case 0: return new CompareByName();
			default: return null;
		}
	}		

    public void processEvent(ListSelectAndGoEvent ev) 
    {
    	if (ev.getNextPage().equals ( PageNames.J_PURGE_MANAGER_EDIT))
    	{ 
    		// Each list element is cast to PurgeSchedule, the same type the navigator keeps as its
    		// purge manager.
    		PurgeSchedule selectedElement = (PurgeSchedule) getList().elementAt(ev.getIndex());
    		_mNav.setPurgeManager(selectedElement);
    	} 
    }

}
