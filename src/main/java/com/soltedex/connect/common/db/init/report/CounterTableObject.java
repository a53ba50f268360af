/*
 * Ties the counter data set into the init framework by acting as the factory for its four parts.
 * These are the external view built from seeded definitions, the database view over the counter
 * table, the rule that orders the actions, and the updater that carries them out. The external
 * view and the updater receive this object, and through it the updater reads both views' data and
 * the transaction manager.
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * 
 * CounterTableObject
 */

final public class CounterTableObject extends AbstractTableObject
{
    // Constructor
    /**
     * 
     * CounterTableObject
     * 
     * @param p_val
     */
    public CounterTableObject(CompanyRow p_val)
    {
       // The company row is handed to AbstractTableObject, and this class keeps no fields of its
       // own.
       super(p_val);
    }
    
    // Methods
    /**
     * 
     * createExternalView
     * 
     * @return
     * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createExternalView()
     */
    public AbstractExternalView createExternalView()
    {
        // The view gets this object so that its row building can reach the table object through
        // getTableObject.
        return new CounterExternalView(this);
    }

    /**
     * 
     * createDBView
     * 
     * @return
     * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createDBView()
     */
    public AbstractDatabaseView createDBView()
    {
        return new CounterDatabaseView();
    }
    
    /**
     * 
     * createUpdateRule
     * 
     * @return
     * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createUpdateRule()
     */
    public AbstractUpdateRule createUpdateRule()
    {
        return new CounterUpdateRule();
    }

    /**
     * 
     * createUpdater
     * 
     * @param p_tableObject
     * @return
     * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createUpdater(com.soltedex.connect.common.db.init.fw.AbstractTableObject)
     */
    public AbstractUpdater createUpdater(AbstractTableObject p_tableObject)
    {
        // The updater is always bound to this object, whose getDatabaseView, getExternalView and
        // getTM it reads when handling each action.
        return new CounterUpdater(this);
    }
}
