/*
 * Queries the REPLY_HISTORY table through one shared instance, built from DataSelect filters with
 * parameters bound in placeholder order. The scope and company lookups match ReplyHandlerTable's
 * but have no apply-to filter. Other methods find records by customer, instance and event queue
 * id, and one also checks the reply datetime.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Date;

public final class ReplyHistoryTable extends CompanyDataTable {

	/**
	 * Created once when the class loads; the private constructor keeps it the only instance.
	 */
	private static ReplyHistoryTable table = new ReplyHistoryTable();

	private ReplyHistoryTable() {
		super("REPLY_HISTORY");
	}

	public static ReplyHistoryTable getInstance() {
		return table;
	}

	public VArray getBodyHandlers(UserRow partCon) {
		return getHandlersByScopeCompany(3, partCon.getCompanyID());
	}

	public VArray getEditableRows(UserRow partCon) {
		DataSelect select = new DataSelect(new StringBuilder().append("SCOPE_CODE in (2, 3, 4) ")
				.append(" and COMPANY_ID = ? ").append(" and REPLY_HANDLER_ID != 8").toString());
		select.addParam(partCon.getCompanyID());
		return getRows(select);
	}

	public VArray getHandlersByScopeCompany(int scopeCode, long companyID) {
		DataSelect select = new DataSelect("SCOPE_CODE = ? and COMPANY_ID = ?");

		select.addParam(scopeCode);
		select.addParam(companyID);
		return getRows(select);
	}

	public VArray getRowsByScope(MessageRow msg, int scopeCode) {
		String sql = "SCOPE_CODE = ? and COMPANY_ID = ?";

		DataSelect select = new DataSelect(sql);

		select.addParam(scopeCode);
		// The company comes from the message's campaign and conversation, and the rows are sorted
		// by HANDLE_ORDER.
		select.addParam(msg.getCampaign().getConversation().getCompanyID());

		select.setOrder("HANDLE_ORDER");

		return getRows(select);
	}

	public VArray getRowsByScope(int scopeCode) {
		DataSelect select = new DataSelect("SCOPE_CODE = ?");
		select.addParam(scopeCode);
		select.setOrder("HANDLE_ORDER");
		return getRows(select);
	}

	public ReplyHistoryRow getRowByClass(String className) {
		DataSelect select = new DataSelect("CLASS_NAME = ?");

		select.addParam(className);
		return (ReplyHistoryRow) getRow(select);
	}

	public VArray getRowsByReplyHandlerId_TE(int replyHandlerId) {
		DataSelect select = new DataSelect("REPLY_HANDLER_ID = ?");

		select.addParam(replyHandlerId);
		return getRows(select);
	}

	/**
	 * A count of 0 gives false, and 1 or more gives true. REPLY_DATETIME must equal replyDate
	 * exactly for a row to count.
	 */
	public boolean checkRowExistence(long customerID, long instanceID, long eventQueueID, Date replyDate) {
		String sql = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ? and REPLY_DATETIME = ?";

		DataSelect select = new DataSelect(sql);
		select.addParam(customerID);
		select.addParam(instanceID);
		select.addParam(eventQueueID);
		select.addParam(replyDate);

		if (getCount(select) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Overloads the inherited getRows(DataSelect); the call below goes to that inherited form.
	 */
	public VArray getRows(long customerID, long instanceID, long eventQueueID) {
		String sql = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?";
		DataSelect select = new DataSelect(sql);
		select.addParam(customerID);
		select.addParam(instanceID);
		select.addParam(eventQueueID);
		return getRows(select);

	}

}
