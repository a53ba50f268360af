package com.soltedex.connect.server.logger;

import com.solritra.common.logging.CRMError;

public class LogEntryException extends RuntimeException {

    public LogEntryException(String message) {
        super(message);
    }

    /**
     * Reports this exception under error code 1021.
     */
    public void escalate() {
        (new CRMError(1021, this)).escalate();
    }
}
