package com.soltedex.connect.common.db.init.company;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * This is the TableObject class of Company
 *
 */
public final class CompanyTableObject extends AbstractTableObject
{
     public CompanyTableObject(CompanyRow val)
    {
        super(val);
    }

    /**
     * This method creates an external view
     *
     * @return The external view of objects of type Company
     */
    public AbstractExternalView createExternalView()
    {
        // The external view is tied to this table object.
        return new CompanyExternalView(this);
    }

    /**
     * This method creates a database view
     *
     * @return The database view of objects of type Company
     */
    public AbstractDatabaseView createDBView()
    {
        // The database view holds no reference to this object.
        return new CompanyDatabaseView();
    }

    /**
     * This method creates a UpdateRule
     *
     * @return The UpdateRule for Company.
     */
    public AbstractUpdateRule createUpdateRule()
    {
        // The update rule supplies the action order 5, then 2.
        return new CompanyUpdateRule();
    }

    /**
     * This method creates an updater
     *
     * @return The updater for Company.
     */
    public AbstractUpdater createUpdater(AbstractTableObject tableObject)
    {
        // The argument is ignored. The updater always works on this table object.
        return new CompanyUpdater(this);
    }
}
