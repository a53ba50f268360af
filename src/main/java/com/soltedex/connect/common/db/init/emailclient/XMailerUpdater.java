package com.soltedex.connect.common.db.init.emailclient;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This is the X-Mailer Updater.
 */
public final class XMailerUpdater extends AbstractUpdater
{
    /**
     * Constructs a <code>XMailerUpdater</code> object.
     *
     * @param tableObject The <code>XMailerTableObject</code> object.
     */
    XMailerUpdater(XMailerTableObject tableObject)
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
            case UpdateSequence.INSERT_DIFF:
            {
                Log.println("Inserting new XMailers from external "
                    + "file to database ...");

                // Exceptions from the base updater propagate before the success line is logged.
                super.handleAction(action);

                Log.println("Inserting new XMailers from external "
                    + "file to database successful");
    
                return true;
            }
            // Any other action is logged and thrown, so this method never returns false.
            default:
            {
                // Invalid action
                UpdateDBException ue = new UpdateDBException("Email Client",
                    "XMailer", "Invalid action = " + action
                    + " for XMailer");
                ue.writeToLog();
                throw ue;
            }
        }
    }
}
