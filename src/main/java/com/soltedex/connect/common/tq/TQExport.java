/*
 * Builds, without running it, the SQL that selects an audience's customers, using a TQParser with
 * counting turned off. Each public export method looks up the audience row for its conversation,
 * campaign, segment and filter IDs, and export() then creates a TQPrepSetup. When random segments
 * are used, a range is appended to the campaign query in place of the segment. Failures are logged
 * and getSQL returns whatever sql last held. close releases the parser and setup; finalize also
 * calls it.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AbortTQException;
import com.soltedex.connect.common.db.AudienceRow;
import com.soltedex.connect.common.db.AudienceTable;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventNotExistTQException;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.lib.Debug;

import java.sql.SQLException;

/**
 A class for building the query that exports audience customers.
*/
public class TQExport extends CRMObject {
	private TQPrepSetup tqs = null;
	private TQParser tqp = null;
	private long conversationID = 0;
	private long campaignID = 0;
	private String sql;
	private AudienceRow audience = null;

	public TQExport(long conversationID, long campaignID) {
		this(conversationID, campaignID, -1);
	}

	public TQExport(long conversationID,
					long campaignID,
					int msgSendingMode) {
		this.conversationID = conversationID;
		this.campaignID = campaignID;
		tqp = new TQParser(conversationID, campaignID,msgSendingMode);
		tqp.setDoCount(false);
	}

	public TQExport(AudienceRow audience) {
		this(audience, -1);
	}

	public TQExport(AudienceRow audience, int msgSendingMode) {
		this(audience.getConversationID(), audience.getCampaignID(), msgSendingMode);
		this.audience = audience;
	}
	
	@Override
	public void finalize() {
		Debug.assertResourceNull(tqp);
		close();
	}

	/**
	 * Each field is nulled after closing, so repeated calls, including the one from finalize,
	 * close each resource once.
	 */
	public void close() {
		if (tqp != null) {
			tqp.close();
			tqp = null;
		}
		if (tqs != null) {
			tqs.close();
			tqs = null;
		}
	}


	private boolean export(long conversationID,
						   long campaignID,
						   long segmentID,
						   long filterID) {

		AudienceRow row = AudienceTable.getInstance().getRowForCalculate(
				conversationID, campaignID, segmentID, filterID);
		return (export(row));
	}

	private boolean export(AudienceRow audience) {
		Debug.kcassert(audience != null);
		this.audience = audience;
		conversationID = audience.getConversationID();
		campaignID = audience.getCampaignID();
		return (export());
	}

	private boolean export() {
		Debug.kcassert(audience != null);
		long conversationID = audience.getConversationID();
		long campaignID = audience.getCampaignID();
		long segmentID = audience.getSegmentID();
		long filterID = audience.getFilterID();

		boolean retvalue = true;
		try {
			tqs = new TQPrepSetup(conversationID, campaignID);

			String tail = "";
			// The segment's order picks a range appended to the campaign query. Segment and filter
			// are then zeroed so the parser builds the query without them. Segment ID 2 is given
			// order -2.
			if (segmentID > 0 && tqs.useRandomSegments()) {
				int segmentOrder = ((SegmentRow)SegmentTable.getInstance().
									getRow(segmentID)).getOrder();
				if (segmentID == 2) {
					segmentOrder = -2;
				}
				tail = tqs.getRandomSegments().getSQLBetween(segmentOrder);
				segmentID = 0;
				filterID = 0;
			}
			sql = tqp.getSQL(campaignID, segmentID, filterID);
			sql += tail;
			Debug.TQV.println(sql);
			retvalue = true;
		} catch (SQLException ex) {
			// sql still holds null or an earlier call's text here, since it is assigned only after
			// tqp.getSQL returns.
			if (Database.getErrorType(ex) == ErrorTypes.DB_INVALID_SQL) {
				Errors.println("Could not parse counting query:\n" + sql);
			} else {
				Errors.println(ex.getMessage() + "\n" + sql);
			}
			retvalue = false;
		} catch (EventNotExistTQException ex) {
			// do nothing
		} catch (AbortTQException ex) {
			// The log message depends on whether the failure came while resolving a random segment
			// or an estimated count.
			if (segmentID > 0 && tqs.useRandomSegments()) {
				Errors.println("*** Recursive call to TQExport failed while getting count for random segment audience ***");
			} else if (tqp.estimateCount()) {
				Errors.println("*** Recursive call to TQExport failed while getting conversation audience count for estimate ***");
			} else {
				Errors.println(ex.getMessage() + "\n" + sql);
			}
			retvalue = false;
		} catch (BadTQException ex) {
			Errors.println("BadTQException in TQExport.java");
			Errors.println(Util.getStackTrace(ex));
			retvalue = false;
		} catch (Exception ex) {
			// Unlike the handlers above, this one and the EventNotExistTQException handler leave
			// the result true.
			ex.printStackTrace();
			Errors.println("Uncaught exception in TQExport.java");
			Errors.println(Util.getStackTrace(ex));
		}
		return (retvalue);
	}

	/**
	 Builds the export query for the conversation audience.
	*/
	public void exportConversationCustomers() {
		// The success flag is dropped; callers see failure only through the log and the sql left
		// behind.
		export(conversationID, 0, 0, 0);
	}

	/**
	 Builds the export query for the campaign audience.
	*/
	public void exportCampaignCustomers() {
		export(conversationID, campaignID, 0, 0);
	}

	public void exportSegmentCustomers(long segmentID) {
		export(conversationID, campaignID, segmentID, 0);
	}

	public void exportFilterCustomers(long segmentID, long filterID) {
		export(conversationID, campaignID, segmentID, filterID);
	}

	public String getSQL() {
		return (sql);
	}
}
