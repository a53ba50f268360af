/*
 * Shows the schedules of the purge manager held by the navigator and lets the user add or copy
 * one. The constructor loads the non-manual schedule rows for the selected manager's stored
 * procedure name, so the navigator's purge manager must already be set, as PurgeManagersListPage
 * does. New schedules take the selected manager's manager and name and join the list after their
 * first save, while clones are added at once.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.admin.PurgeManagersList;
import com.soltedex.connect.common.bl.admin.PurgeSchedule;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.db.PurgeScheduleTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCloneEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;

import java.text.DateFormat;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

public class PurgeManagerDefinePage extends ListPage
{	
	private PurgeSchedule selectedPurgeManager = null;
	private PurgeManagersList purgeSchedulesForSelectedManager = null;
	private AdminNavigator _mNav = null;
	
	public PurgeManagerDefinePage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		_mNav = nav;
	 	selectedPurgeManager = nav.getPurgeManager();
	 	VArray purgeScheduleRows = 
	 			PurgeScheduleTable.getInstance().getNonManualRows(selectedPurgeManager.getStoredProcedureName());
	 	purgeSchedulesForSelectedManager = new PurgeManagersList(purgeScheduleRows);
	 	setList(purgeSchedulesForSelectedManager);
	} 
	
    public void processEvent(ListCreateObjectEvent ev) 
    {
    	try {
    		PurgeSchedule purgeSchedule = new PurgeSchedule();
    		// Copies the manager and name from the selected schedule, so the new schedule belongs
    		// to the same manager.
    		purgeSchedule.getPurgeScheduleRow().setPurgeManager(selectedPurgeManager.getPurgeScheduleRow().getPurgeManager());
    		purgeSchedule.getPurgeScheduleRow().setName(selectedPurgeManager.getName());
        	_mNav.setSelectedObject(purgeSchedule);
        	purgeSchedule.setListToAddAfterFirstSaveToDB(getList());
    	} catch (BusinessObjectNotCreatedException e) {
    		//This can't really happen in this context.
    		Debug.kcassert(false, "couldn't create purge schedule");
    	}
    }
    
    public void processEvent(ListCloneEvent ev) 
    {    	
    	PurgeSchedule purgeSchedule = (PurgeSchedule) getList().elementAt(ev.getIndex());
		String msg = I18n.get("admin.configuration.purge.manager.define.clone",loc);
    	
		// Nothing changes unless the user confirms. The copy gets its own row and is added to the
		// list directly rather than after a save.
		if (ev.confirm(msg)) {    
			PurgeScheduleRow newRow = purgeSchedule.copyPurgeScheduleRow();
	    	PurgeSchedule newObject = new PurgeSchedule(newRow);
	    	getList().addObjectToList(newObject);
		}
    }

    /**
     * Year, month and day are fixed so that only hour and minute vary. With a df pattern of HH:mm,
     * hour 9 and minute 5 give 09:05. Seconds are zeroed, but milliseconds keep the current value.
     */
    public String getHtmlTime(DateFormat df, int hour, int minute)
    {
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.YEAR, 0);
    	cal.set(Calendar.MONTH, 0);
    	cal.set(Calendar.DATE, 0);
    	cal.set(Calendar.HOUR_OF_DAY, hour);
    	cal.set(Calendar.MINUTE, minute);
    	cal.set(Calendar.SECOND, 0);
    	return df.format(cal.getTime());
    }
}
