/*
 * Ties the SmppTLV parts together for one company. It supplies the external view that parses the
 * XML files, the database view that reads stored rows, and the update rule and updater that the
 * init framework uses to bring the table in line with the files.
 */
package com.soltedex.connect.common.db.init.smpptlv;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

public final class SmppTLVTableObject extends AbstractTableObject
{
    public SmppTLVTableObject( CompanyRow Company )
    {
        super( Company );
    }

    public AbstractExternalView createExternalView()
    {
        // Each call makes a new view that holds a reference back to this table object.
        return new SmppTLVExternalView( this );
    }

    public AbstractDatabaseView createDBView()
    {
        return new SmppTLVDatabaseView();
    }

    public AbstractUpdateRule createUpdateRule()
    {
        return new SmppTLVUpdateRule();
    }

    public AbstractUpdater createUpdater( AbstractTableObject TableObject )
    {
        return new SmppTLVUpdater( this );
    }
}
