package com.soltedex.connect.common.subscriptions;

import com.solritra.common.logging.CRMError;

/**
 * Exception class for subscription management.
 *
 *
 */
public class SubscriptionMgrException extends Exception {

    /**
     * The message should name the customer, conversation or instance that was not found.
     */
    public SubscriptionMgrException( String msg ) {
        super( msg );
    }

    /**
     * Escalate to CRMError level.
     */
    public void escalate() {

        // Reported as error 1022 at the CRMError level.
        new CRMError( 1022, this ).escalate();

    }
}
