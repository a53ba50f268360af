/*
 * Runtime SMPP exception that carries the name of a missing property; the no-argument constructor
 * leaves that name as an empty string.
 */
package com.soltedex.connect.server.smpp.util;

import ie.omk.smpp.SMPPRuntimeException;

public class PropertyNotFoundException extends SMPPRuntimeException {
    static final long serialVersionUID = -3513175897407921550L;
    private String property = "";

    public PropertyNotFoundException() {
    }

    public PropertyNotFoundException(String property) {
        this.property = property;
    }

    public String getProperty() {
        return property;
    }
}
