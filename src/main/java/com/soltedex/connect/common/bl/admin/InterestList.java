/*
 * Builds a list of Interest objects from the interest rows returned for the current user.
 */
package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;

public class InterestList extends BusinessObjectList
{
    /**
     * Loads as soon as it is constructed, so the list reflects the table at that moment.
     */
    public InterestList(){
				DataRowArray rows = InterestTable.getInstance().getRows(getUser());
				addInterest(rows);
    }
    /**
     * 	Construct a DataRowArray of Interest list
     * @param dataRowArray DataRowArray which holds all InterestRow datarows.
     */
    protected void addInterest(DataRowArray dataRowArray)
    {
        // A null result leaves the list empty; otherwise each row is wrapped in the order
        // returned.
        if (dataRowArray != null)
        {
            InterestRow row = null;
            Interest interest = null;
            for (int i = 0; i < dataRowArray.size(); i++)
            {
                row = (InterestRow) dataRowArray.elementAt(i);
                interest = new Interest(row);
                addObjectToList(interest);
            }
        }
    }
}
