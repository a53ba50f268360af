/*
 * Holds the one shared handle to the UNSUBSCRIBE_DEVICE_HISTORY table, created when the class
 * first loads.
 */
package com.soltedex.connect.common.db;

public class UnsubscribeDeviceHistoryTable extends DataTable {
	
	private static final long serialVersionUID = 1L;
	private static UnsubscribeDeviceHistoryTable table = new UnsubscribeDeviceHistoryTable();
	
	public static UnsubscribeDeviceHistoryTable getInstance() {
		return table;
	}
	
	/**
	 * Private, so getInstance always returns the same object.
	 */
	private UnsubscribeDeviceHistoryTable() {
		super("UNSUBSCRIBE_DEVICE_HISTORY");
	}
}
