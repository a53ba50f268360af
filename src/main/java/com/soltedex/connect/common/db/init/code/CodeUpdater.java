/*
 * Carries out the two update actions used for Codes: deleting the Code rows, then inserting the
 * rows read from the external files. Each accepted action is wrapped in log lines and passed to
 * the inherited handleAction. Any other action is logged and rejected with an UpdateDBException.
 * CodeUpdateRule supplies the order, DELETE_ALL before INSERT_ALL.
 */
package com.soltedex.connect.common.db.init.code;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This is the updater class for objects of type Code
 *
 */
public final class CodeUpdater extends AbstractUpdater
{
        /**
         * The constructor is package-private, so instances are created within this package, as
         * CodeTableObject.createUpdater does.
         */
        CodeUpdater(CodeTableObject tableObject)
    {
        super(tableObject);
    }

    /**
     * This method handles the action
     *
     * @param action    The current action that needs to be handled.
     */
    public boolean handleAction(int action) throws UpdateDBException
    {
        CodeTableObject tableObject = (CodeTableObject)getTableObject();
        tableObject.getDatabaseView().getData();
        tableObject.getExternalView().getData();
        tableObject.getTM();
        tableObject.getUpdateRule().getMatchType();

        // Only DELETE_ALL and INSERT_ALL are accepted; each is handed to the superclass between a
        // start and a success log line.
        switch (action)
        {
            case UpdateSequence.DELETE_ALL :
                {
                    Log.println("Deleting all codes from database ...");
                    super.handleAction(action);
                    Log.println("Deleting all codes from database successful");
                }
                break;
            case UpdateSequence.INSERT_ALL :
                {
                    Log.println("Inserting all codes from external file to database ...");
                    super.handleAction(action);
                    Log.println("Inserting all codes from external file to database successful");
                }
                break;
            default :
                {
                    // Logged before throwing, so the rejected action number appears in the log.
                    UpdateDBException ue = new UpdateDBException("Code", "Code", "Invalid action = " + action + " for Code");
                    ue.writeToLog();
                    throw ue;
                }
        }
        // Returns true whenever the action did not throw.
        return true;
    }
}
