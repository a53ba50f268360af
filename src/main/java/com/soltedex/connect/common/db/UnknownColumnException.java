/*
 * Unchecked exception whose only constructor requires a message; callers need not declare it.
 */
package com.soltedex.connect.common.db;

public class UnknownColumnException extends RuntimeException {
    
    public UnknownColumnException(String msg) {
        super(msg);
    }
}
