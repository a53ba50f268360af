/*
 * Singleton access to MSG_TRACK_SEG_AGG, fetching one aggregate row per instance id or summing
 * TOTAL_MSGS_SENT over the rows matching an instance queue row's id.
 */
package com.soltedex.connect.common.db;

public class InstanceAggTable extends NormalDataTable {

	private static InstanceAggTable table = new InstanceAggTable();
	
	public static InstanceAggTable getInstance()
		{
		return table; 
		}

	private InstanceAggTable()
		{
		super("MSG_TRACK_SEG_AGG");
		}


	public InstanceAggRow getRowByInstanceId(long instanceId)
		{
		String where = "INSTANCE_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(instanceId);		
		return (InstanceAggRow)getRow(ds);
		}
		
	public long getTotalMessagesSent(InstanceQueueRow row)
		{
		DataSummation ds = new DataSummation("TOTAL_MSGS_SENT");
		ds.setWhere("INSTANCE_ID = ?");
		ds.addParam(row.getID());
		return getSum(ds);		
		}
		
}
