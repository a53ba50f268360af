/*
 * Subtype of UnexpectedDatabaseException with no extra state, only a no-argument constructor and a
 * message constructor.
 */
package com.soltedex.connect.common.db;

public class DBInvalidStringLenException extends UnexpectedDatabaseException {

    public DBInvalidStringLenException() {
        super();
    }

    public DBInvalidStringLenException(String s) {
        super(s);
    }
}
