/*
 * Carries out the two actions of the Company update sequence. INSERT_DIFF is logged and passed to
 * the inherited handleAction. UPDATE_IF_NO_CHANGE is accepted, and nothing is done for it here.
 * Any other action is logged and rejected with an UpdateDBException.
 */
package com.soltedex.connect.common.db.init.company;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This is the updater class for objects of type Company
 *
 */
public final class CompanyUpdater extends AbstractUpdater
{
        /**
         * The constructor is package-private; CompanyTableObject.createUpdater creates instances.
         */
        CompanyUpdater(CompanyTableObject tableObject)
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
        switch (action)
        {
            // Only this action reaches the superclass, between a start and a success log line.
            case UpdateSequence.INSERT_DIFF :
                {
                    Log.println("Inserting all departments that are not available in Database...");
                    super.handleAction(action);
                    Log.println("Inserting departments from external file to database successful");
                }
                break;
            // Accepted as a no-op so that the first action of CompanyUpdateRule passes without
            // error.
            case UpdateSequence.UPDATE_IF_NO_CHANGE :
                {
                }
                break;
            default :
                {
                    UpdateDBException ue = new UpdateDBException("Company", "Company", "Invalid action = " + action + " for Code");
                    ue.writeToLog();
                    throw ue;
                }
        }
        // Returns true for both accepted actions; every other path throws.
        return true;
    }
}
