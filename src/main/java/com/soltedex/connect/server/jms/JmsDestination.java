/*
 * Wraps a JMS Destination that must not be null, handing back the raw object and reading its name
 * through whichever of the Queue or Topic interfaces it implements.
 */
package com.soltedex.connect.server.jms;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

public class JmsDestination extends CRMObject {

	/*
	 * Private members
	 */

	private Destination _destination = null;

	JmsDestination(Destination dest) {
		Debug.kcassert(dest != null, "Destination cannot be null.");
		_destination = dest;
	}

	/**
	 * Returns null if the destination is neither a Queue nor a Topic, or if reading the name
	 * throws; that error is logged, not rethrown.
	 */
	String getName() {
		String name = null;
		try {
			if (_destination instanceof Queue) {
				name = ((Queue)_destination).getQueueName();
			} else if (_destination instanceof Topic) {
				name = ((Topic)_destination).getTopicName();
			}
		} catch(JMSException e) {
			Debug.JMS.printException(e, "Failed to get destination name.");
		}
		
		return name;
	}
	
	Destination getDestination() {
		return _destination;
	}
}
