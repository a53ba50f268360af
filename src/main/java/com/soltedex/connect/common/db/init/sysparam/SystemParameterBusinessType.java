/*
 * Sets up the System Parameter seed work for a company by returning a one-element list that holds
 * a SysParamTableObject built from the base class's company.
 */
package com.soltedex.connect.common.db.init.sysparam;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

public final class SystemParameterBusinessType extends AbstractBusinessType
{
    public SystemParameterBusinessType(CompanyRow val)
    {
        super(val);
    }

    /**
     * Creates a list of table objects.
     *
     * @return the list of table objects
     */
    public ArrayList<AbstractTableObject> createTOList()
    {
        ArrayList<AbstractTableObject> TOList
            = new ArrayList<AbstractTableObject>();
        // Each call builds a new list and a new table object, and nothing is cached between calls.
        SysParamTableObject sysParamTO = new SysParamTableObject(getCompany());

        TOList.add(sysParamTO);

        return TOList;
    }
}
