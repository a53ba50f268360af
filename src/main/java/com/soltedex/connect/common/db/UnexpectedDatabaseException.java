/*
 * Unchecked exception for database failures, built with or without a message; callers need not
 * declare it.
 */
package com.soltedex.connect.common.db;

public class UnexpectedDatabaseException extends RuntimeException {

    public UnexpectedDatabaseException() {    
    }

    public UnexpectedDatabaseException(String msg) {
        super(msg);
    }
    
}
