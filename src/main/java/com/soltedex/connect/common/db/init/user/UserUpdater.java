/*
 * Runs each action of the user update sequence by delegating to the inherited handling and
 * wrapping it in start and finish log lines.
 */
package com.soltedex.connect.common.db.init.user;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class UserUpdater extends AbstractUpdater {

    /**
     * Package-private, so only code in this package, such as UserTableObject, can create it.
     */
    UserUpdater(UserTableObject tableObject) {
        super(tableObject);
    }

    /**
     * Accepts only the two actions that UserUpdateRule puts in the sequence; any other value is
     * logged and thrown as UpdateDBException. Returns true whenever it does not throw, since the
     * result of super.handleAction is discarded.
     */
    public boolean handleAction(int action) throws UpdateDBException {
        switch (action) {
            case UpdateSequence.UPDATE_IF_NO_CHANGE:
                Log.println("Updating all users that are inserted and updated by SED...");
                super.handleAction(action);
                Log.println("Updating all users that are inserted and updated by SED successful");
                break;
            case UpdateSequence.INSERT_DIFF:
                Log.println("Inserting all users that are not available in Database...");
                super.handleAction(action);
                Log.println("Inserting users from external file to database successful");
                break;
            default:
                UpdateDBException ue = new UpdateDBException("User", "User", "Invalid action = " + action + " for Code");
                ue.writeToLog();
                throw ue;
        }
        return true;
    }
}
