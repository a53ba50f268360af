/*
 * Carries out the two actions of the error update sequence, logging around each one and handing
 * the work to AbstractUpdater.handleAction; any other action code is logged and rejected with
 * UpdateDBException.
 */
package com.soltedex.connect.common.db.init.error;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class ErrorUpdater extends AbstractUpdater
{
    // Construction
    ErrorUpdater(ErrorTableObject tableObject)
    {
        super(tableObject);
    }
    
    // Updating
    public boolean handleAction(int action) throws UpdateDBException 
    {
        ErrorTableObject tableObject = (ErrorTableObject)getTableObject();
        tableObject.getDatabaseView().getData();    // DatabaseView
        tableObject.getExternalView().getData();    // ExternalView
        tableObject.getTM();
        tableObject.getUpdateRule().getMatchType(); // UpdateRule

        // Only INSERT_ALL and DELETE_ALL, the two actions ErrorUpdateRule schedules, are accepted.
        switch (action) 
        {
            case UpdateSequence.INSERT_ALL: // insert
                Log.println("Inserting all errors from external file to database ...");
                super.handleAction(action);
                Log.println("Inserting all errors from external file to database successful");
                break;
            
            case UpdateSequence.DELETE_ALL: // delete
                Log.println("Deleting all errors from database ...");
                super.handleAction(action);
                Log.println("Deleting all errors from database successful");
                break;
                
            default:
                UpdateDBException ue = new UpdateDBException("Error",
                    "Error", "Invalid action = " + action + " for Error");
                ue.writeToLog();
                throw ue;
        }

        // Reaching this line means the action was one of the two handled cases and the superclass
        // call returned without throwing.
        return true;            
    }
}
