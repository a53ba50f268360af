/*
 * Checked exception that directly extends Exception, with an optional detail message.
 */
package com.soltedex.connect.common.db;

/**
 * row already exists
 */
public class DBRowExistsException extends Exception {

    public DBRowExistsException() {
        super();
    }

    public DBRowExistsException(String s) {
    super(s);
    }
}
