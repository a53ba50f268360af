/*
 * Reads the SmppTLV rows already stored in the database for one company, so the init framework can
 * compare them with the rows parsed from the external XML files.
 */
package com.soltedex.connect.common.db.init.smpptlv;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SmppTLVTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

public final class SmppTLVDatabaseView extends AbstractDatabaseView
{
    public SmppTLVDatabaseView() { }

    public DataRowArray loadDatabaseData( CompanyRow Company ) throws LoadDataException
    {
        Log.println( "Loading database data for SmppTLV ..." );
        // Rows come from the shared SmppTLVTable, selected by the Company argument; if this call
        // fails, the success line below is never logged.
        DataRowArray smpptlvs = SmppTLVTable.getInstance().getRows( Company );
        Log.println( "Loading database data for SmppTLV successful" );

        return smpptlvs;
    }
}
