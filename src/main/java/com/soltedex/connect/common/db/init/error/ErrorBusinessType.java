/*
 * Supplies the error setup's table objects: for the company given at construction, one
 * ErrorTableObject whose views, rule and updater load, check and rewrite the error rows.
 */
package com.soltedex.connect.common.db.init.error;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

public final class ErrorBusinessType extends AbstractBusinessType
{
    // Construction
    public ErrorBusinessType(CompanyRow val)
    {
        super(val);
    }

    // Updating
    public ArrayList<AbstractTableObject> createTOList()
    {
        // The capacity of 1 matches the single object added below.
        int capacity = 1;
        ArrayList<AbstractTableObject> TOList =
            new ArrayList<AbstractTableObject>(capacity);
        
        ErrorTableObject errorTO = new ErrorTableObject(getCompany());
        TOList.add(errorTO);
        return TOList;
    }
}
