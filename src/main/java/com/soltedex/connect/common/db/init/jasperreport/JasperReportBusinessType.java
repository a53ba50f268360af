/*
 * Registers the report table for one company in the initialization framework: createTOList returns
 * a one-element list holding a JasperReportTableObject bound to the constructor's company, and
 * that object then supplies the views, update rule and updater.
 */
package com.soltedex.connect.common.db.init.jasperreport;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

/**
 * BusinessType for jasperreport table.
 */
public class JasperReportBusinessType extends AbstractBusinessType {

    /**
     * Constructor.
     * 
     * @param val the company this area belongs to
     */
    public JasperReportBusinessType(CompanyRow val) {
        super(val);
    }

    /** @see com.soltedex.connect.common.db.init.fw.AbstractBusinessType#createTOList() */
    public ArrayList<AbstractTableObject> createTOList() {
        // Capacity 1 because exactly one table object is added.
        ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(1);
        
        JasperReportTableObject departmentTO = new JasperReportTableObject(getCompany());

        TOList.add(departmentTO);
        return TOList;
    }
}
