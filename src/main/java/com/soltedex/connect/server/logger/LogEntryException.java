/*
 * An unchecked exception for a log entry that can't be processed; escalate() reports it as a
 * LOG_ENTRY_FAILURE error.
 */
package com.soltedex.connect.server.logger;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;

public class LogEntryException extends RuntimeException {

    public LogEntryException(String message) {
        super(message);
    }

    public void escalate() {
        (new CRMError(ErrorTypes.LOG_ENTRY_FAILURE, this)).escalate();
    }
}
