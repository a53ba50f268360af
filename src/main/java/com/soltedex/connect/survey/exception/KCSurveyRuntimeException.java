/*
 * Unchecked form of KCSurveyException. The same four constructors pass message and cause to
 * RuntimeException, so callers need not declare it.
 */
package com.soltedex.connect.survey.exception;

public class KCSurveyRuntimeException extends RuntimeException {

    public KCSurveyRuntimeException() {
    }
    
    public KCSurveyRuntimeException(String message) {
        super(message);
    }
    
    public KCSurveyRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public KCSurveyRuntimeException(Throwable cause) {
        super(cause);
    }
}
