package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.db.PurgeScheduleTable;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * PurgeSchedule business object class
 */
public class PurgeSchedule extends MasterBusinessObject
{
	public PurgeSchedule()
	{
		super(PurgeScheduleTable.getInstance());	
	}

	public PurgeSchedule(PurgeScheduleRow dataRow)
	{
		super(dataRow);
	}

	/**
	 * @return the DataRow
	 */
	public PurgeScheduleRow getPurgeScheduleRow()
	{
		return (PurgeScheduleRow)getDataRow();
	}
	
	   /**
	 	* Convenience method for accessing the stored procedure name.
	 	*
	 	* @return storedProcedureName - name of stored procedure
	 	*/
	public String getStoredProcedureName()
	{
		return getPurgeScheduleRow().getPurgeManager();
	}

	/**
	 * Copies this schedule's row and saves the copy.
	 * @return the new PurgeScheduleRow
	 */
	public PurgeScheduleRow copyPurgeScheduleRow()
	{
		// Get a DB transaction manager.
		TransactionManager tm = Database.getDB().getTransactionManager();

		// Now get the PurgeScheduleRow and copy it
		PurgeScheduleRow newRow = (PurgeScheduleRow)getPurgeScheduleRow().copy();

		// Save and commit the changes.
		try
		{
			newRow.update(tm);
			tm.commit();
		}
		finally
		{
			// The transaction manager has to be closed no matter what.
			tm.close();
		}

		return newRow;		 
	}
	
	/**
	 * Helper method to return consistent day of week.
	 * @param current the current day
	 * @return current if current is 8, the next day otherwise
	 */
	public int getNextDay(int current)
	{
		if(current == 8)
		{
			return current;
		}
		else if (current == 7)
		{
			return 1;
		}
			else
		{
			return current + 1;
		}
	}
	
	public int getEndDay()
	{
	
		PurgeScheduleRow thisRow = getPurgeScheduleRow();
		int  thisDay       =	thisRow.getDay();
		// Times are counted in minutes from midnight, so 23:30 is 1410.
		long thisStartTime = (thisRow.getStartHour() * 60L) + thisRow.getStartMinute();
		long thisEndTime   = (thisRow.getEndHour()   * 60L) + thisRow.getEndMinute();

		// An end before the start means the window crosses midnight, e.g. 23:00 to 01:00 ends on
		// the next day; equal times count as the same day.
		if (thisEndTime < thisStartTime)
		{
			return getNextDay(thisDay);
		}
	
		return thisDay;
	}
}
