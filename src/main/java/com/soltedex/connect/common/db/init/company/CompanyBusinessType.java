package com.soltedex.connect.common.db.init.company;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

/**
 * This is the business type class of companies.
 *
 */
public final class CompanyBusinessType extends AbstractBusinessType
{
    public CompanyBusinessType(CompanyRow val)
    {
        super(val);
    }

    /**
     * This method creates an TableObject for Company
     *
     * @return ArrayList containing the TableObject
     */
    public ArrayList<AbstractTableObject> createTOList()
    {
        // Exactly one table object is produced, so the list is sized for a single entry.
        ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(1);
        // The table object gets a null company, not this business type's company.
        CompanyTableObject companyTO = new CompanyTableObject(null);
        TOList.add(companyTO);
        return TOList;
    }
}
