package com.soltedex.connect.common.db.init.code;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

/**
 * This is the business type class for Codes
 *
 */
public final class CodeBusinessType extends AbstractBusinessType
{
    public CodeBusinessType(CompanyRow val)
    {
        super(val);
    }

    /**
        * This method creates a TableObject for codes.
     *
     * @return ArrayList containing the TableObject.
     */
    public ArrayList<AbstractTableObject> createTOList()
    {
        // Exactly one table object is produced, so the list is sized for a single entry.
        ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(1);
        // The code table object is bound to the same company this business type was built with.
        CodeTableObject codeTO = new CodeTableObject(getCompany());
        TOList.add(codeTO);
        return TOList;
    }
}
