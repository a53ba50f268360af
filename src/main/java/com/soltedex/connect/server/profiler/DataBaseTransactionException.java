/*
 * Unchecked exception carrying only a message, which InviteFriendHandler maps to a database-error
 * result code.
 */
package com.soltedex.connect.server.profiler;

@SuppressWarnings("serial")
public class DataBaseTransactionException extends RuntimeException {
	
	public DataBaseTransactionException(final String message){
		
		super(message);
	}

}
