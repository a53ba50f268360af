package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongDictionary;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Singleton access layer over EVENT_QUEUE; the only instance is created when the class loads and
 * handed out by getInstance.
 */
public class EventQueueTable extends MasterDataTable {
	private static EventQueueTable table = new EventQueueTable();

	public static EventQueueTable getInstance() {
		return table;
	}

	private EventQueueTable() {
		super("EVENT_QUEUE");
	}

	// get the multi-customer events now
	// we can have other business rules to qualify the status code here
	// as long as they are run-time specific (not considering rules specific to
	// a table)
	public VArray getMultiCustomerEvents(int maxRows) {
		// Only due, pending (status 1), non-staging entries whose event type is not
		// single-customer qualify; a null STAGING_IND or SINGLE_CUSTOMER_IND counts as 'N'.
		String where = "EFFECTIVE_DATE <= ? and STATUS_CODE = 1"
				+ " and "
				+ Database.getSQLFunction().getNVL("STAGING_IND", "'N'")
				+ " = 'N'" + " and exists" + "  (select 'x' from EVENT_MASTER"
				+ "    where EVENT_ID = EVENT_QUEUE.EVENT_ID" + "    and "
				+ Database.getSQLFunction().getNVL("SINGLE_CUSTOMER_IND", "'N'")
				+ " = 'N')";
		DataSelect ds = new DataSelect(where);
		ds.addParam(CRMTime.getCurrentDate());
		// Oldest effective date first, so when maxRows cuts the list the longest-waiting entries
		// are returned.
		ds.setOrder("EFFECTIVE_DATE");
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}

	// get the staging events
	public VArray getStagingEvents(int maxRows) {
		// Unlike the multi-customer query, STAGING_IND must be exactly 'Y' here, so a null
		// indicator is never picked up as staging.
		String where = "EFFECTIVE_DATE <= ? and STATUS_CODE = 1"
				+ " and STAGING_IND = 'Y'";
		DataSelect ds = new DataSelect(where);
		ds.addParam(CRMTime.getCurrentDate());
		ds.setOrder("EFFECTIVE_DATE");
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}

	public EventQueueRow getRow(TransactionManager tm, long eventID,
			long customerID, long conversationID) {
		// All three keys must match; the result is cast to EventQueueRow and may be null when
		// nothing matches.
		String where = "EVENT_ID = ?" + " and CUSTOMER_ID = ?"
				+ " and CONVERSATION_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.setTransactionManager(tm);
		ds.addParam(eventID);
		ds.addParam(customerID);
		ds.addParam(conversationID);
		return (EventQueueRow) getRow(ds);
	}

	// get all the events for a customer
	// if effDate = null, meaning get all the events
	public DataRowArray getEventsForCustomer(long customerID, Date effDate) {
		String where = "CUSTOMER_ID = ?";
		// The date clause and its parameter are added under the same test so placeholders and
		// parameters stay in step.
		if (effDate != null) {
			where += " and EFFECTIVE_DATE >= ?";
		}
		DataSelect ds = new DataSelect(where);
		ds.addParam(customerID);
		if (effDate != null) {
			ds.addParam(effDate);
		}
		ds.setOrder("EFFECTIVE_DATE");
		return getRows(ds);
	}

	// get number of subscribe events for a conversation
	public long getSubscribesCount(long conversationID) {
		// Event 1 is the same value as EventRow.DEFAULT_SUBSCRIBE_ID; every status is counted, not
		// only pending entries.
		String where = "EVENT_ID = 1 and CONVERSATION_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(conversationID);
		return getCount(ds);
	}

	// check if an external customer id for an event has
	// already been added to the system
	// this may avoid duplicate events for the customer from different sources
	public boolean isExternalEventExists(EventRow event, long externalID) {
		// Matches on event type and external id only, so the same external id under a different
		// event is not a duplicate.
		String where = "EVENT_ID = ?" + " and EXTERNAL_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(event.getID());
		ds.addParam(externalID);
		return exists(ds);
	}

	// create staging queue entries for events (different
	// config for single customer and multiple customer events)
	public void createStagingEvents(TransactionManager tm, EventRow eventRow,
			InteractionRow interRow, Hashtable params, String xml) {
		// Single-customer events get one queue row per staging customer, each carrying params and,
		// when the event has external XML, the XML; other events get one row with no customer and
		// never store the XML.
		if (eventRow.isSingleCustomer()) {
			VArray customers = interRow.getStagingCustomers();
			// With no staging customers nothing is written for a single-customer event.
			for (int i = 0; i < customers.size(); i++) {
				CustomerRow cust = (CustomerRow) customers.elementAt(i);
				EventQueueRow row = createStagingEvent(eventRow, interRow);
				row.setCustomerID(cust.getID());
				if (eventRow.isSubscriptionEvent()) {
					row
							.setConversationID(interRow.getCampaign()
									.getConversationID());
				}
				// The row is written before params and XML, which are keyed to it.
				row.update(tm);
				row.setParams(tm, params);
				if (eventRow.hasExternalXml())
					row.setXml(tm, xml);
			}
		} else {
			EventQueueRow row = createStagingEvent(eventRow, interRow);
			row.update(tm);
			row.setParams(tm, params);
		}
	}

	// create the default staging event queue entry (without
	// any customer or conversation info)
	public EventQueueRow createStagingEvent(EventRow eventRow,
			InteractionRow interRow) {
		// Row is built in memory only; the caller must call update to persist it.
		EventQueueRow row = (EventQueueRow) createRow();
		row.setEventID(eventRow.getID());
		row.setStaging(true);
		row.setStagingInterID(interRow.getID());
		return row;
	}

	// get list of conversation IDs with pending subscribe events
	public LongDictionary getSubscribeConversations() {
		return getConversations(EventRow.DEFAULT_SUBSCRIBE_ID);
	}

	// get list of conversation IDs with pending unsubscribe events
	public LongDictionary getUnSubscribeConversations() {
		return getConversations(EventRow.DEFAULT_UNSUBSCRIBE_ID);
	}

	/**
	 * Distinct conversation ids of pending, non-staging entries of the given event type; a null
	 * STAGING_IND counts as non-staging.
	 */
	private LongDictionary getConversations(long eventID) {
		String query = "select distinct(CONVERSATION_ID) " +
				"   from EVENT_QUEUE " +
				" where EVENT_ID  = ? " +
				" and STATUS_CODE = 1" +
				" and " + Database.getSQLFunction().getNVL("STAGING_IND", "'N'") + " = 'N'";

		// retries after escalating the transaction manager on failure
		while (true) {
			// A fresh transaction manager each pass; after a SQLException it is escalated and the
			// loop runs again, so a failure that keeps recurring never returns.
			TransactionManager tm = Database.getDB().getTransactionManager();
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			try {
				pstmt = tm.prepareStatement(query);
				pstmt.setLong(1, eventID);
				rs = pstmt.executeQuery();

				LongDictionary ld = new LongDictionary();
				while (rs.next()) {
					long id = rs.getLong(1);
					ld.put(id);
				}
				return ld;
			} catch (SQLException ex) {
				tm.handleException(ex);
				tm.escalate();
			} finally {
				// Runs on both return and retry, so each pass releases its result set, statement
				// and manager.
				Database.close(rs);
				tm.yieldStatement(pstmt);
				tm.close();
			}
		}
	}

	// sets all pending EVENT_QUEUE records with the
	// given event to no listener (STATUS_CODE = 4)
	public static int setNoListener(EventRow er) {
		// Moves only pending (status 1) entries to status 4, so already-processed rows are left
		// alone.
		String query = "update EVENT_QUEUE " +
				"   set STATUS_CODE = 4" +
				" where EVENT_ID  = ? " +
				" and STATUS_CODE = 1";

		TransactionManager tm = Database.getDB().getTransactionManager();
		PreparedStatement pstmt = null;
		try {
			pstmt = tm.prepareStatement(query);
			pstmt.setLong(1, er.getID());
			int cRows = pstmt.executeUpdate();
			// Commits here; the caller gets the updated row count, or -1 when the update failed.
			tm.commit();
			return cRows;
		} catch (SQLException ex) {
			tm.handleException(ex);
			// On failure the statement is released rather than kept for reuse, before the yield in
			// finally.
			tm.releaseStatement(pstmt);
			return -1;
		} finally {
			tm.yieldStatement(pstmt);
			tm.close();
		}
	}

	// sets the EVENT_QUEUE's STATUS_CODE = 4 (NO LISTENER)
	// for the specified conversation
	public static int setNoListener(long convId, long eventId) {
		// Only the default subscribe and unsubscribe events may be cleared per conversation.
		Debug.kcassert(eventId == EventRow.DEFAULT_SUBSCRIBE_ID
				|| eventId == EventRow.DEFAULT_UNSUBSCRIBE_ID, "Invalid event id = " + eventId);

		String query = "update EVENT_QUEUE " +
				"   set STATUS_CODE = 4" +
				" where CONVERSATION_ID = ? " +
				"   and EVENT_ID = ? " +
				"   and STATUS_CODE = 1";

		TransactionManager tm = Database.getDB().getTransactionManager();
		PreparedStatement pstmt = null;
		try {
			pstmt = tm.prepareStatement(query);
			pstmt.setLong(1, convId);
			pstmt.setLong(2, eventId);
			int cRows = pstmt.executeUpdate();
			tm.commit();
			return cRows;
		} catch (SQLException ex) {
			tm.handleException(ex);
			tm.releaseStatement(pstmt);
			return -1;
		} finally {
			tm.yieldStatement(pstmt);
			tm.close();
		}
	}
}
