/*
 * Session-scoped registry that maps random string keys to the customer, instance and event IDs of
 * a message. registerMessageInfo stores the three IDs under a new key and returns that key.
 * getCustMessageInfo later resolves the key within the same session.
 */
package com.soltedex.connect.gui.customer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("ArchivedMessageData")
@Scope(ScopeType.SESSION)
public class ArchiveMessageData implements Serializable {
	
	/**
	 * Each registration adds an entry, and this class has no method that removes one.
	 */
	private Map<String, CustMessageInfo> keyMap = new HashMap<String, CustMessageInfo>();
	
	public String registerMessageInfo(long customerID, long instanceID, long eventID) {
		// A random UUID gives a unique key, and any of the characters / \ : ? < > would be
		// replaced with underscores.
		String generatedKey = UUID.randomUUID().toString().replaceAll("[/\\\\:?<>]", "_");
		keyMap.put(generatedKey, new CustMessageInfo(customerID, instanceID, eventID));
		return generatedKey;
	}
	
	public CustMessageInfo getCustMessageInfo(String key){
		// Returns null for a key that was never registered in this session.
		return keyMap.get(key);
	}
	
	public static class CustMessageInfo implements Serializable {
		
		private long customerID;
		private long instanceID;
		private long eventID;

		/**
		 * The constructor is private, so instances come only from registerMessageInfo.
		 */
		private CustMessageInfo(long customerID, long instanceID, long eventID) {
			this.customerID = customerID;
			this.instanceID = instanceID;
			this.eventID = eventID;
		}
		public long getCustomerID() {
			return customerID;
		}

		public long getInstanceID() {
			return instanceID;
		}

		public long getEventID() {
			return eventID;
		}

	}

}
