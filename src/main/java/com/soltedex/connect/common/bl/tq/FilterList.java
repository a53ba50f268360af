/*
 * Loads a targeting query's stored filter rows and turns each into its concrete Filter subclass
 * through Filter.load, adding them to the list in row order; a null row array leaves the list
 * empty.
 */
package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;

public class FilterList extends BusinessObjectList
{
	public FilterList(TargetingQuery tq)
	{
		super(tq);
		DataRowArray rows = TQFilterTable.getInstance().getRows(tq.getTqRow());
		addFilters(rows);
	}
	
	protected void addFilters(DataRowArray dataRowArray)						
	{	
		if(dataRowArray != null)
		{
			TQFilterRow row = null;
			TargetingQuery tq = (TargetingQuery) getParentObject();
			Filter filter = null;
			for(int i = 0; i < dataRowArray.size(); i++)
			{
				row = (TQFilterRow) dataRowArray.elementAt(i);				 
				filter = Filter.load(tq, row);		
				addObjectToList(filter);					
			}
		}
	}
	
}
