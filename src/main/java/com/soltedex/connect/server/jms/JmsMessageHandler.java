package com.soltedex.connect.server.jms;

/**
 * Callback for a unit of JMS message work.
 */
public interface JmsMessageHandler
{
	/**
	 * Handles a JMS message.
	 */
	public void handle();

}
