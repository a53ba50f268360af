/*
 * Wraps a SysReportColumnRow as a business object whose name, group name and description are read
 * straight from that row. The static factory builds a list holding one such object per row of the
 * column table.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.SysReportColumnRow;

public class SysReportColumn extends MasterBusinessObject {

    SysReportColumn(SysReportColumnRow row) {
        super(row);
    }

    /**
     * Package-level access to the inherited ID.
     */
    long getSysReportColumnID() {
        return super.getID();
    }

    public static SysReportColumnList getSysReportColumnList() {
        SysReportColumnList list = new SysReportColumnList();
        list.loadAllSysReportColumns();
        return list;
    }

    @Override
    public String getName() {
        return ((SysReportColumnRow) getDataRow()).getName();
    }
    
    public String getGroupName(){
        return ((SysReportColumnRow) getDataRow()).getGroupName();
    }

    @Override
    public String getDescription() {
        return ((SysReportColumnRow) getDataRow()).getDescription();
    }
}
