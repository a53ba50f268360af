/*
 * Checked exception whose message is the given name followed by ' is not deployed on any machine
 * yet.'
 */
package com.soltedex.connect.common.bl.deploy;

public class MissingComponentException extends Exception {
    private String msg = " is not deployed on any machine yet";

    public MissingComponentException (String fieldName) {
		msg = fieldName + msg + ".";
    } 

	public String getMessage() {
		return msg;
	}
}
