/*
 * Acts as the factory that ties the error pieces together: the external view reading the XML, the
 * database view reading ErrorTable, the update rule and the updater are all created here for the
 * framework to use.
 */
package com.soltedex.connect.common.db.init.error;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

public final class ErrorTableObject extends AbstractTableObject
{
    // Construction
    public ErrorTableObject(CompanyRow val)
    {
        super(val);
    }

    // External View
    public AbstractExternalView createExternalView()
    {
        return new ErrorExternalView(this);
    }

    // Database View
    public AbstractDatabaseView createDBView()
    {
        return new ErrorDatabaseView();
    }

    // Update rule
    public AbstractUpdateRule createUpdateRule()
    {
        return new ErrorUpdateRule();
    }

    // Updating
    public AbstractUpdater createUpdater(AbstractTableObject tableObject)
    {
        // The updater is built around this object, and ErrorUpdater later reaches both views and
        // the rule through getTableObject.
        return new ErrorUpdater(this);
    }
}
