/*
 * Database error that adds DBA addresses to the notification list. On escalation it handles
 * connection failures differently: they are logged and counted instead of going through the
 * parent's escalation.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.sys.DbaNotifyAddresses;

/**
 * Database specific exception
 *
 */
public class DatabaseError extends CRMError
{
    static final long serialVersionUID = -3094097111177836552L;

    public DatabaseError(int errorType, String message, Throwable throwable)
    {
        super(errorType, message, throwable);
    }

    public VArray getNotificationList()
    {
        /*
         * DBA notification addresses are read without the cache.
         */
        VArray addresses = super.getNotificationList();
        // These addresses are merged into the list that the superclass returns.
        VArray dbAdmins  = DbaNotifyAddresses.getInstance().getValueNoCache();
        addresses.merge(dbAdmins);
        return addresses;
    }
    /*
     * Counter is updated only for DB connection errors
     */
    private static Counter counterDBConnectionFailures = new Counter( CounterDefinitionConstants.DB_CONNECTION_FAILURE);

    public void escalate()
    {
        // Only DB_CONNECTION_FAILURE is diverted here; every other type goes through the parent's
        // escalate.
        switch( getType())
        {
            case ErrorTypes.DB_CONNECTION_FAILURE :
            {
                Debug.DBV.println( "TransactionManager.escalate(): Encountered DB_CONNECTION_FAILURE " + this);
                counterDBConnectionFailures.incrementValue();
                // db connection failures are not escalated
                break;
            }
            default :
            {
                super.escalate() ;
            }
        }
    }
}
