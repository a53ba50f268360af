package com.soltedex.connect.common.db.init.emailclient;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This is the email client updater.
 */
public final class EmailClientUpdater extends AbstractUpdater
{
    /**
     * Constructs a <code>EmailClientUpdater</code> object.
     *
     * @param tableObject The <code>EmailClientTableObject</code> object.
     */
    EmailClientUpdater(EmailClientTableObject tableObject)
    {
        super(tableObject);
    }

    /**
     * This method is responsible for handling the insert action by
     * delegating to the base updater.
     *
     * @param   action The integer flag for the desired action.
     * @return   <code>true</code>, if the desired action has been handled.
     * @throws  UpdateDBException If the action is not supported or an
     *          error occurs when attempting to insert rows into the
     *          database table.
     */
    public boolean handleAction(int action)
        throws UpdateDBException
    {
        // The result is discarded; only the call itself happens before the switch.
        getTableObject().getTM();

        switch (action)
        {
            // Only action 2 is handled, matching the single action queued by
            // EmailClientUpdateRule.
            case UpdateSequence.INSERT_DIFF:
            {
                Log.println("Inserting new EmailClients from external "
                    + "file to database ...");

                // Exceptions from the base updater propagate before the success line is logged, so
                // that line appears only after a completed insert.
                super.handleAction(action);

                Log.println("Inserting new EmailClients from external "
                    + "file to database successful");
    
                return true;
            }
            // Any other action is logged and then thrown, so callers never get false back from
            // this method.
            default:
            {
                // Invalid action
                UpdateDBException ue = new UpdateDBException("Email Client",
                    "Email Client", "Invalid action = " + action
                    + " for EmailClient");
                ue.writeToLog();
                throw ue;
            }
        }
    }
}
