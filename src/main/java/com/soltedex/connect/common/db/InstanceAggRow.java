/*
 * Typed read access to the message and SMS totals of an aggregate tracking row.
 */
package com.soltedex.connect.common.db;

public class InstanceAggRow extends NormalDataRow {

	@Override
	public void setRowDefaults() {}

	public long getMessagesSent() {
		return this.getLong("total_msgs_sent");
	}
	
	public long getSMSSent() {
		return this.getLong("total_sms_sent");
	}
}
