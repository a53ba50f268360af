package com.soltedex.connect.common.db;

/**
 * Indicates that an operation hit a temporary or "transient" exception in the database communication
 * that will not cause the connection itself to be broken and which may be fixed by retry.
 */
public class TransientTQException extends TQException {
	
	/**
	 * Thrown for database failures that leave the connection usable and may succeed on retry.
	 */
	public TransientTQException() {
		super();
	}

	public TransientTQException(String msg) {
		super(msg);
	}

}
