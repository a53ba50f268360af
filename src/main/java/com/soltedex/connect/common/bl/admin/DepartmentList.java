/*
 * Holds Department objects for the current user's company. The default constructor loads all of
 * that company's departments. Passing true leaves the list empty, and addAllDepartmentsMinusCross
 * then fills it with the company's departments excluding cross departments. Because that method
 * adds to whatever the list already holds, pair it with DepartmentList(true) to hold only that
 * set.
 */
package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;

public class DepartmentList extends BusinessObjectList {
    public DepartmentList() {
        this(false);
    }

    /**
     * When loadEmpty is true the list is created without loading any departments
     */
    public DepartmentList(boolean loadEmpty) {
        // Returns before any database lookup, so the list stays empty.
        if (loadEmpty) {
            return;
        }

        // Looks up the company row from the user's company ID so the department query is scoped to
        // that company.
        CompanyRow company = (CompanyRow)CompanyTable.getInstance().getRow(getUser().getCompanyID()); 
        addDepartments(DepartmentTable.getInstance().getRows(company));
    }

    protected void addDepartments(DataRowArray dataRowArray) {
        // A null array adds nothing; otherwise each row becomes its own Department, added in row
        // order.
        if (dataRowArray != null) {
            DepartmentRow departmentRow;

            for (int i = 0; i < dataRowArray.size(); i++) {
                departmentRow = (DepartmentRow)dataRowArray.elementAt(i);
                addObjectToList(new Department(departmentRow));
            }
        }
    }
    
    /**
     * adds the departments of the user's company, excluding cross departments
     */
    public void addAllDepartmentsMinusCross() {
        CompanyRow company = (CompanyRow)CompanyTable.getInstance().getRow(getUser().getCompanyID());
        addDepartments(DepartmentTable.getInstance().getAllDepartmentsMinusCross(company));
    }
}
