/*
 * Holds the elements of one dashboard. On construction it loads every element row stored for the
 * dashboard's ID and wraps each one, while createElement appends newly created elements.
 */
package com.soltedex.connect.common.bl.dashboard;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.DashboardElementRow;
import com.soltedex.connect.common.db.DashboardElementTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.UserRow;

public class DashboardElementList extends BusinessObjectList {
    
    public DashboardElementList(Dashboard dashboard) {
        super(dashboard);
        DataRowArray rows = DashboardElementTable.getInstance().getRows(dashboard.getID());
        addElements(rows, dashboard);
    }

    protected void addElements(DataRowArray dataRowArray, Dashboard dashboard) {
        // A null row array yields an empty list rather than an error; rows are added in the order
        // the table returned them.
        if (dataRowArray != null) {
            DashboardElementRow row = null;
            for (int i = 0; i < dataRowArray.size(); i++) {
                row = (DashboardElementRow)dataRowArray.elementAt(i);
                addObjectToList(new DashboardElement(row, dashboard));
                
            }
        }
    }

    public DashboardElement createElement(UserRow user) throws BusinessObjectNotCreatedException {
        // The new element gets a fresh row from DashboardElementTable and is added to this list
        // here, so callers need not add it themselves.
        DashboardElement element = new DashboardElement((Dashboard)getParentObject(), user);
        addObjectToList(element);
        return element;
    }

    public Dashboard getDashboard() {
        return (Dashboard)getParentObject();
    }

}
