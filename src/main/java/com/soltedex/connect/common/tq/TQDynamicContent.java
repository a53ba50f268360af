/*
 * Prepares the query for a message: each message parameter, each event forwarding parameter of
 * recyclable instances, and each attachment parameter gets an outer-joined select column and a
 * MessageParameterData template in the setup's translate table, keyed by column alias. The alias
 * prefixes DC_, EF_ with YEF_, and AP_ are the ones the customer row reader dispatches on when it
 * reads each result row. Event forwarding is set up only for event-based instances; attachments
 * are always examined.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AttachmentParameterRow;
import com.soltedex.connect.common.db.AttachmentParameterTable;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.MessageAttachmentRow;
import com.soltedex.connect.common.db.MessageAttachmentTable;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.MessageParameterTable;
import com.soltedex.connect.server.composer.MessageParameterData;

public class TQDynamicContent extends CRMObject
{
	private TQDynamicContent()
	{
		super();
	}

	/**
	 * Each parameter gets alias "DC_" plus its index (e.g. "DC_2"). With an ID column, the table
	 * is joined both on that column's value and on customer ID; a column already in the master
	 * list adds no select and uses "DC_" plus the column name; otherwise the table is outer-joined
	 * on customer ID alone.
	 */
	static void setup(TQExecutionSetup tqs) throws BadTQException
	{

		String colAlias = null;
		String aTab = null;
		String bTab = null;

		// get message parameters
		VArray vmp = MessageParameterTable.getInstance().getRows(
							 tqs.getInstance().getMessage());
		// Enabled exactly when the message has at least one parameter.
		tqs.setDynamicContent(vmp.size() > 0);

		for (int i = 0; i < vmp.size(); i++) {

			MessageParameterRow mpr = (MessageParameterRow) vmp
									  .elementAt(i);

			colAlias = "DC_"
					   + i;

			if (mpr.getIDColumnName() != null) {

				aTab = tqs.addTablePredicate(
							   mpr.getTableName().toUpperCase(),
							   mpr.getIDColumnName(),
							   String.valueOf(mpr.getIDColumnValue()),
							   ".CUSTOMER_ID (+)= CUSTOMER_QUEUE.CUSTOMER_ID");

				tqs.addSelect(aTab + "." + mpr.getColumnName()
							  + " " + colAlias);
			}
			else if (tqs.isInMasterList(mpr.getColumnName())) {
				colAlias = "DC_"
						   + mpr.getColumnName();
			}
			else {
				aTab = tqs.addTablePredicate(
							   mpr.getTableName().toUpperCase(),
							   ".CUSTOMER_ID (+)= CUSTOMER_QUEUE.CUSTOMER_ID");
				tqs.addSelect(aTab + "." + mpr.getColumnName()
							  + " " + colAlias);
			}

			MessageParameterData mpd = new MessageParameterData(mpr
					.getVariableName());
			mpd.setDataType(mpr.getType());

			tqs.putTranslateTable(colAlias, mpd);
		}

		if (tqs.isEventBased()) {
			setupEventForwarding(tqs, EventDetailTable.getInstance()
								 .getForwardEventsRow(tqs.getEvent()));
		}

		setupAttachmentParameters(tqs);
	}

	/**
	 * Sets the attachment flag when any attachment has parameters. Each template also keeps its
	 * column name so row values can be matched to attachment parameters by column, and
	 * addAttachmentParam groups templates by attachment ID.
	 */
	private static void setupAttachmentParameters(
		TQExecutionSetup tqs)
	{
		String colAlias = null;
		String aTab = null;
		String bTab = null;

		// get attachments and their parameters
		VArray vattach = MessageAttachmentTable.getInstance().getRows(
							 tqs.getInstance().getMessage());

		if (vattach != null) {

			for (int i = 0; i < vattach.size(); i++) {

				VArray vmap = AttachmentParameterTable
							  .getInstance().getRows((MessageAttachmentRow) vattach.elementAt(i));

				if (vmap.size() > 0) {
					tqs.setHasAttachmentWithParams(true);
				}
				for (int j = 0; j < vmap.size(); j++) {
					AttachmentParameterRow apr = (AttachmentParameterRow) vmap
												 .elementAt(j);

					// The alias combines the attachment index i and the parameter index j, so each
					// parameter of an attachment has its own alias and translate table entry.
					colAlias = "AP_"
							   + i + "_" + j;

					if (apr.getIDColumnName() != null) {

						aTab = tqs.addTablePredicate(
									   apr.getTableName().toUpperCase(),
								apr.getIDColumnName(), String.valueOf(apr.getIDColumnValue()),
									   ".CUSTOMER_ID (+)= CUSTOMER_QUEUE.CUSTOMER_ID");

						tqs.addSelect(aTab + "." + apr.getColumnName()
									  + " " + colAlias);
					}
					else if (tqs.isInMasterList(apr.getColumnName())) {
						colAlias = "AP_"
								   + apr.getColumnName();
					}
					else {
						aTab = tqs.addTablePredicate(
									   apr.getTableName().toUpperCase(),
									   ".CUSTOMER_ID (+)= CUSTOMER_QUEUE.CUSTOMER_ID");
						tqs.addSelect(aTab + "." + apr.getColumnName()
									  + " " + colAlias);
					}

					MessageParameterData mpd = new MessageParameterData(apr
							.getVariableName());
					mpd.setDataType(apr.getType());
					mpd.setColumnName(apr.getColumnName());

					tqs.putTranslateTable(colAlias, mpd);
					tqs.addAttachmentParam(apr.getAttachmentID(), mpd);
				}
			}
		}
	}
	/**
	 * Every instance stores the parameter list for the per-row lookups. Only recyclable instances
	 * add selects, two per parameter, e.g. index 0 selects PARAMETER_VALUE as EF_0 and
	 * ENCRYPTED_IND as YEF_0, both outer-joined on the event queue ID.
	 */
	private static void setupEventForwarding(TQExecutionSetup tqs,
											 VArray vep)
	{
		tqs.setEventParameters(vep);

		if (!tqs.getInstance().isRecyclable()) {
			return;
		}

		for (int i = 0; i < vep.size(); i++) {

			EventDetailRow edr = (EventDetailRow) vep.elementAt(i);
			String colAlias = "EF_"
							  + i;

			String encryptedFieldAlias = "Y" + colAlias;

			String aTab = tqs.addTablePredicate(
								  "EVENT_QUEUE_DETAIL",
								  "EVENT_PARAMETER_ID",
								  String.valueOf(edr
												 .getEventParameterID()),
								  ".EVENT_QUEUE_ID (+)= CUSTOMER_QUEUE.EVENT_QUEUE_ID");

			tqs.addSelect(aTab + ".PARAMETER_VALUE " + colAlias);
			tqs
			.addSelect(aTab + ".ENCRYPTED_IND "
					   + encryptedFieldAlias);

			MessageParameterData mpd = new MessageParameterData(edr
					.getName());

			mpd.setDataType(edr.getDataType());

			tqs.putTranslateTable(colAlias, mpd);
		}
	}
}
