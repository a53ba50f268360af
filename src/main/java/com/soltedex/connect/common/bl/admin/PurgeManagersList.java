package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.db.PurgeScheduleTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/** 
 * PurgeManagers BO class
 * This list defines the set of rows (as VArray) that represents
 * a collection of purge managers each of which defines a purge
 * schedule corresponding to a table.
 */
public class PurgeManagersList	extends BusinessObjectList
{
	/*
	 * Constructs the purge manager list object from all
	 * enabled purge schedules.
	 */
	public PurgeManagersList()
	{
		//Use the getRows() method in the PurgeScheduleTable to get the
		// appropriate rows (ones that are enabled)
		VArray array = PurgeScheduleTable.getInstance().getRows("Y");
		PurgeScheduleRow row;
		
		for(int i=0; i < array.size(); i++)
		{
			row = (PurgeScheduleRow)array.elementAt(i);
                // create a purge schedule object using the row
			PurgeSchedule pmBO = new PurgeSchedule(row);
			addObjectToList(pmBO);
		}
	}
	/**
	 * Constructor.  This constructor receives a list of purge 
	 * schedule rows and then initializes the purge manager list.
	 */
	public PurgeManagersList(VArray purgeScheduleRowsArray)
	{
		// A null array is rejected with a localized message; an empty array gives an empty list.
		if (purgeScheduleRowsArray == null)
		{
			throw new IllegalArgumentException(I18n.get("error.purge.purgeScheduleRows.null", 
                    Localizer.getBrowserLocale(), new Object[0]));
		}
		
		VArray array = purgeScheduleRowsArray;
		for(int i=0; i < array.size(); i++)
		{
			PurgeSchedule pmBO = new PurgeSchedule((PurgeScheduleRow)array.elementAt(i));
			addObjectToList(pmBO);
		}
	}
}
