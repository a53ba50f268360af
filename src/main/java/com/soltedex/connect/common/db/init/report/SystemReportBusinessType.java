/*
 * Builds, for one company, the ordered list of table objects that seed system reports. Each of the
 * four objects is created with the same company row, taken from getCompany().
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

public final class SystemReportBusinessType extends AbstractBusinessType {
    public SystemReportBusinessType(CompanyRow val) {
        super(val);
    }

    /**
     * Insertion of the System Reports occurs in the following order:<br/>
     *              CounterTableObject<br/>
     *              ColumnTableObject<br/>
     *              ReportTableObject<br/>
     *              DisplayColumnTableObject
     */
    public ArrayList<AbstractTableObject> createTOList() {
        // The initial capacity of 4 matches the four table objects added below. Each add appends,
        // so the list keeps the order given in the comment above.
        ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(4);

        CounterTableObject counterTO = new CounterTableObject(getCompany());
        TOList.add(counterTO);

        ColumnTableObject columnTO = new ColumnTableObject(getCompany());
        TOList.add(columnTO);

        ReportTableObject reportTO = new ReportTableObject(getCompany());
        TOList.add(reportTO);

        DisplayColumnTableObject dcTO = new DisplayColumnTableObject(getCompany());
        TOList.add(dcTO);

        return TOList;
    }
}
