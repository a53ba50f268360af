package com.soltedex.connect.server.vc;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.DataTable;

/**
 * Singleton query access to the CUSTOMER_HISTORY_V view.
 */
public class CustomerHistoryViewTable extends DataTable {

	private static CustomerHistoryViewTable table = new CustomerHistoryViewTable();

	public static CustomerHistoryViewTable getInstance() {
		return table;
	}

	private CustomerHistoryViewTable() {
		super("CUSTOMER_HISTORY_V");
	}

	public VArray getRowsBySomeColValue(String colName, String colValue) {
		// colName goes into the SQL text as it is, so it must be a real column name; only colValue
		// is bound as a parameter.
		String where = colName + " = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(colValue);
		return this.getRows(ds);
	}
	
	/**
	 * The keys are bound as strings, unlike the long parameters in checkRowExistence.
	 */
	public CustomerHistoryViewRow getRowByKey(String customerId, String instanceId, String eventQueueId) {
		String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(customerId);
		ds.addParam(instanceId);
		ds.addParam(eventQueueId);
		return (CustomerHistoryViewRow) this.getRow(ds);
	}
	
	/**
	 * Given 3 primary keys and other args in additional_predicate, check the corresponding row
	 * is not empty
	 * @param customerID
	 * @param instanceID
	 * @param eventQueueID
	 * @param additional_predicate needs to start with "and"
	 * @return true if a matching row exists
	 */
	public boolean checkRowExistence(long customerID, long instanceID, long eventQueueID, String additional_predicate) {
		// The predicate is appended with no space added. It must begin with a space and "and", and
		// it goes into the SQL unbound.
		String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?" + additional_predicate;
		DataSelect ds = new DataSelect(where);
		ds.addParam(customerID);
		ds.addParam(instanceID);
		ds.addParam(eventQueueID);
		long count = this.getCount(ds);
		if (count > 0)
			return true;
		else
			return false;
	}

}
