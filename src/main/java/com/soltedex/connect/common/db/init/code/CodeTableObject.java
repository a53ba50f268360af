package com.soltedex.connect.common.db.init.code;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * This is the TableObject class of Code
 *
 */
public final class CodeTableObject extends AbstractTableObject
{
    public CodeTableObject(CompanyRow val)
    {
        super(val);
    }

    /**
        * This method creates an external view
     *
     * @return The external view of objects of type Code
     */
    public AbstractExternalView createExternalView()
    {
        // The external view is tied to this table object.
        return new CodeExternalView(this);
    }

    /**
        * This method creates a database view
     *
     * @return The database view of objects of type Code
     */
    public AbstractDatabaseView createDBView()
    {
        // The database view holds no reference to this object.
        return new CodeDatabaseView();
    }

    /**
        * This method creates a UpdateRule
     *
     * @return The UpdateRule for Code.
     */
    public AbstractUpdateRule createUpdateRule()
    {
        // The update rule fixes the delete-then-insert order for codes.
        return new CodeUpdateRule();
    }

    /**
        * This method creates an updater
     *
     * @return The updater for Code.
     */
    public AbstractUpdater createUpdater(AbstractTableObject tableObject)
    {
        // The argument is ignored. The updater always works on this table object.
        return new CodeUpdater(this);
    }
}
