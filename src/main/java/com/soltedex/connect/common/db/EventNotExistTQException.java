/*
 * Carries only a message, which it passes unchanged to BadTQException.
 */
package com.soltedex.connect.common.db;

public class EventNotExistTQException extends BadTQException {

    public EventNotExistTQException(String message) {
        super(message);
    }
}
