package com.soltedex.connect.common.net.xml.tools;

import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.TQCustomer;
import com.soltedex.connect.server.composer.MessageProtocol;

import java.util.Hashtable;

public class DebugMessageDefinition extends MessageProtocol {
	/**
	 * Stays 0 until setCustomerEmailClientId is called.
	 */
	private long customerEmailClientId = 0;
	/**
	 * Null until setMacros is called; stored and returned as the same reference.
	 */
	private Hashtable macros;

	public DebugMessageDefinition(String protocol, TQCustomer tqc, InstanceQueueRow iqr) {
		super(protocol, tqc, iqr);
	}//DebugMessageDefinition(...)

	protected void setContent(TQCustomer tqc, MessageRow message) {
	}

	public String getCustomerEmailDomain() {
		return "";
	}

	public long getCustomerEmailClientId() {
		return customerEmailClientId;
	}

	protected void setCustomerEmailClientId(long id) {
		customerEmailClientId = id;
	}

	public Object getSpecificProperty(String propertyName){
		return null;
	}

	public void setSpecificProperty(String propertyName, Object propertyValue) {
	}

	public void calculateSpecificProperty(String propertyName) throws InvalidFieldException {
	}

	public void setMacros(Hashtable macros) {
		this.macros = macros;
	}

	public Hashtable getMacros() {
		return macros;
	}
}
