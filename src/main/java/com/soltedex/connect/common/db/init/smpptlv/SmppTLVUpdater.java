/*
 * Carries out the update actions for the SmppTLV table. The insert and update actions are logged
 * and passed to the shared handling in AbstractUpdater; any other action code is rejected with an
 * UpdateDBException.
 */
package com.soltedex.connect.common.db.init.smpptlv;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class SmppTLVUpdater extends AbstractUpdater
{
    /**
     * Package-private, so it can only be created from this package, as SmppTLVTableObject does.
     */
    SmppTLVUpdater( SmppTLVTableObject TableObject )
    {
        super( TableObject );
    }

    public boolean handleAction( int action ) throws UpdateDBException
    {
        SmppTLVTableObject TableObject = (SmppTLVTableObject)getTableObject();

        TableObject.getDatabaseView().getData();
        TableObject.getExternalView().getData();
        TableObject.getTM();
        TableObject.getUpdateRule().getMatchType();

        switch( action )
        {
            case UpdateSequence.INSERT_DIFF: // insert
            {
                Log.println( "Inserting all SmppTLVs that are not available in Database..." );

                // The superclass does the actual work for both actions; this class only adds the
                // log lines around it.
                super.handleAction( action );

                Log.println( "Inserting SmppTLVs from external file to database successful" );

                break;
            }
            case UpdateSequence.UPDATE_IF_NO_CHANGE: // update
            {
                Log.println( "Updating all SmppTLVs that are inserted and updated by SED..." );

                super.handleAction( action );

                Log.println( "Updating all SmppTLVs that are inserted and updated by SED successful" );

                break;
            }
            // Any action code other than the two handled above is logged and thrown.
            default:
            {
                UpdateDBException ue = new UpdateDBException( "SmppTLV", "SmppTLV", "Invalid action = " + action + " for Code" );
                ue.writeToLog();

                throw ue;
            }
        }

        // Reached only after a handled action, so false is never returned.
        return true;
    }
}
