/*
 * Deployment-level component row with typed accessors for its component_id and name, plus fixed id
 * constants for the known components.
 */
package com.soltedex.connect.common.db;

public final class ComponentRow extends DeploymentChildRow {

	/**
	 * Values to compare with getComponentID; there are no constants for ids 10, 11 or 17.
	 */
	public static final long COMPONENT_ID_MONITOR=1;
	public static final long COMPONENT_ID_MONITOR_CLIENT=2;
	public static final long COMPONENT_ID_MONITOR_LEADER=3;
	public static final long COMPONENT_ID_MAIL_SENDER = 4;
	public static final long COMPONENT_ID_PROFILER = 5;
	public static final long COMPONENT_ID_CONVERSATION_MANANGER = 6;
	public static final long COMPONENT_ID_MESSAGE_ARCHIVER = 7;
	public static final long COMPONENT_ID_TRACKER = 8;
	public static final long COMPONENT_ID_VIRTUAL_CUSTOMER = 9;
	public static final long COMPONENT_ID_MAIL_RECEIVER = 12;
	public static final long COMPONENT_ID_MAIL_PROCESSOR = 13;
	public static final long COMPONENT_ID_TEST_HARNESS = 14;
	public static final long COMPONENT_ID_SYSTEM_MANAGER = 15;
	public static final long COMPONENT_ID_DB_MANAGER = 16;
	public static final long COMPONENT_ID_EVENT_LOADER = 18;
	public static final long COMPONENT_ID_SMPP_SENDER = 19;
	public static final long COMPONENT_ID_SMPP_RECEIVER = 20;
	
	@Override
	protected void setRowDefaults() {
	}

	/**
	 * This is the component_id column, which ComponentTable.getComponentByID matches together with
	 * DEPARTMENT_ID...
	 */
	public long getComponentID() {
		return getLong("component_id");
	}

	public void setComponentID(long id) {
		setLong("component_id", id);
	}    	
	
	public String getName() {
		return getString("name");
	}

	public void setName(String name) {
		setString("name", name);
	}    	
   
}
