/*
 * Checked exception whose four constructors pass an optional message and cause unchanged to
 * Exception, so any method throwing it must declare or catch it.
 */
package com.soltedex.connect.survey.exception;

public class KCSurveyException extends Exception {

    public KCSurveyException() {
    }
    
    public KCSurveyException(String message) {
        super(message);
    }
    
    public KCSurveyException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public KCSurveyException(Throwable cause) {
        super(cause);
    }
}
