package com.soltedex.connect.common.db.init.sysparam;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * The encapsulation of the logic to update the SystemParameters database table.
 */

public final class SysParamTableObject extends AbstractTableObject
{
    /**
     * The company row is kept by the base class and handed on to the views it creates.
     */
    public SysParamTableObject(CompanyRow val)
    {
        super(val);
    }

    /**
     * Creates an external view.
     */
    public AbstractExternalView createExternalView()
    {
        return new SysParamExternalView(this);
    }

    /**
     * Creates a database view.
     */
    public AbstractDatabaseView createDBView()
    {
        // The database view holds no state of its own, so a fresh one is created on each call.
        return new SysParamDatabaseView();
    }

    /**
     * Creates an update rule.
     */
    public AbstractUpdateRule createUpdateRule()
    {
        return new SysParamUpdateRule();
    }

    /**
     * Creates a SysParamUpdater.
     */
    public AbstractUpdater createUpdater(AbstractTableObject tableObject)
    {
        // The tableObject argument is not used; the updater is always bound to this table object.
        return new SysParamUpdater(this);
    }
}
