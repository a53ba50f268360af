/*
 * Holds one customer row read from a queue query, turning its columns into fixed customer fields
 * and the name-keyed values used to build a message. The constructor sizes the field arrays from
 * the execution's column count and creates each content map only when the setup enables that
 * feature. setFields(DBTable) reads the base columns by position and then hands the remaining
 * columns to setFields(DBTable, int), which routes each one by its alias prefix. After all columns
 * are read, event-based instances that are not recyclable look up event detail rows by this row's
 * event queue ID, so the base columns must be set before that step.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.content.EventField;
import com.soltedex.connect.common.db.DBTable;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventQueueDetailRow;
import com.soltedex.connect.common.db.EventQueueDetailTable;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.MessageParameterData;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class TQCustomerObject extends CRMObject
{
	/**
	 * Supplies the column aliases (getField), the column count and the shared setup (tqs) that
	 * every method here reads.
	 */
	private TQExecution					tqx							= null;

	/**
	 * Indexed by base column position; positions 0, 1, 2, 3 and 5 are read into this array and the
	 * rest into stringIDs, so each slot is filled in only one of the two arrays.
	 */
	private long[] 						longIDs						= null;

	private String[] 					stringIDs					= null;

	/**
	 * Maps a parameter name to its string value; null unless mail merge, event merge or at least
	 * one macro is configured.
	 */
	private Hashtable					mailMerge					= null;

	private Hashtable					mailMergeMacros				= null;

	/**
	 * Maps a parameter name to a MessageParameterData that collects every value added under that
	 * name; null unless dynamic content or event forwarding is enabled.
	 */
	private Hashtable					dynamicContent				= null;

	/**
	 * When true, event forwarding values arrive as EF_ columns of the row itself, so the per-row
	 * event lookups in setFields are skipped.
	 */
	private boolean						isRecyclable				= false;

	private boolean						hasXml						= false;

	/**
	 * Keyed first by attachment ID, then by parameter name.
	 */
	private Hashtable<Long, Hashtable<String, MessageParameterData> > attachParams;

	/**
	 * Stays null when no archive_ind column was read or its value was neither Y nor N.
	 */
	private Boolean						eventQueueArchivedInd		= null;

	public TQCustomerObject(TQExecution tqx)
	{
		super();
		this.tqx = tqx;
		this.longIDs = new long[tqx.getColumnCount()];
		this.stringIDs = new String[tqx.getColumnCount()];
		this.isRecyclable = tqx.tqs.getInstance().isRecyclable();

		if (tqx.tqs.doMailMerge() ||
				tqx.tqs.doEventMerge() ||
				tqx.tqs.getMacros().size() > 0) {

			this.mailMerge = new Hashtable(11);
			this.mailMergeMacros = tqx.tqs.getMacros();
		}

		if (tqx.tqs.doDynamicContent() || tqx.tqs.doEventForwarding()) {
			this.dynamicContent = new Hashtable(11);
		}

		if (tqx.tqs.hasAttachmentWithParams()) {
			this.attachParams = new Hashtable<Long, Hashtable<String, MessageParameterData> >();
		}

	}

	/**
	 * Position 2 holds a timestamp that is stored as epoch milliseconds in longIDs. A base count
	 * above 11 reaches the default branch and raises an assertion.
	 */
	public final void setFields(DBTable dtrs) throws SQLException
	{
		for (int i = 0; i < tqx.tqs.getBaseCount(); i++) {

			switch (i) {
				case 0:
				case 1:
				case 3:
				case 5:
					longIDs[i] = dtrs.getLong(tqx.getField(i));
					break;
				case 2:

					longIDs[i] = dtrs.getTimestamp(tqx.getField(i)).getTime();
					break;
				case 4:
				case 6:
				case 7:

					stringIDs[i] = dtrs.getString(tqx.getField(i));

					// String base columns also feed the content maps under the prefixed alias,
					// e.g. a base column named X is looked up as "MM_X"; when no content field has
					// that name the setter gets null and returns without change.
					if (tqx.tqs.doMailMerge()) {
						setMailMerge(tqx.tqs.getContentField("MM_" + tqx.getField(i)),
									 stringIDs[i]);
					}
					if (tqx.tqs.doDynamicContent()) {
						setDynamicContent(tqx.tqs.getContentField("DC_" + tqx.getField(i)),
										  stringIDs[i], false);
					}

					if (tqx.tqs.hasAttachmentWithParams()) {
						setAttachmentParameterValue(tqx.tqs.getContentField("AP_" + tqx.getField(i)),
											 		stringIDs[i], tqx.tqs.getAttachmentsParamData());
					}
					break;
				case 8:
				case 9:
				case 10:
					stringIDs[i] = dtrs.getString(tqx.getField(i));
					break;
				default:
					Debug
							.kcassert(false, "Unknown Base Column # - "
									+ i);
					break;

			}
		}

		// Extended columns start right after the base columns.
		setFields(dtrs, tqx.tqs.getBaseCount());
	}

	/**
	 * The first prefix that matches decides the branch. YEF_ columns pass without action because
	 * each one is read through its EF_ column.
	 */
	public final void setFields(DBTable dtrs, int offset) throws SQLException
	{
		for (int i = offset; i < tqx.getColumnCount(); i++) {

			if (tqx.getField(i).startsWith("DC_", 0)) {
				setDynamicContent(tqx.tqs.getContentField(tqx
									  .getField(i)), dtrs.getString(tqx
									  .getField(i)), false);
			}
			else if (tqx.getField(i).startsWith("EF_", 0)) {

				String fieldName = tqx.getField(i);

				// The encryption flag is read from the companion column named "Y" plus the EF_
				// alias, as selected during setup.
				boolean isEncrypted = "y"
									  .equalsIgnoreCase(dtrs.getString("Y" + fieldName));
				setDynamicContent(tqx.tqs.getContentField(fieldName),
								  dtrs.getString(tqx.getField(i)),
								  isEncrypted);
			}
			else if (tqx.getField(i).startsWith("MM_", 0)
					 || tqx.getField(i).startsWith("EM_", 0)) {
				// Unlike the other branches, this read passes true as the second argument to
				// getString.
				setMailMerge(tqx.tqs.getContentField(tqx.getField(i)),
							 dtrs.getString(tqx.getField(i), true));
			}
			else if (tqx.getField(i).startsWith("AP_", 0)) {
				setAttachmentParameterValue(tqx.tqs.getContentField(tqx.getField(i)),
											dtrs.getString(tqx.getField(i)), tqx.tqs.getAttachmentsParamData());
			}
			else if (tqx.getField(i).equalsIgnoreCase("xml_ind")) {
				addXmlData(dtrs.getString(tqx.getField(i)));
			}
			else if (tqx.getField(i).equalsIgnoreCase("archive_ind")) {
				addEventQueueArchiveInd(dtrs.getString(tqx.getField(i)));
			}
			else if (tqx.getField(i).startsWith("AP_", 0)) {
				setDynamicContent(tqx.tqs.getContentField(tqx.getField(i)),
								  dtrs.getString(tqx.getField(i)), false);
			}

			else if (!tqx.getField(i).startsWith("YEF_", 0)) {
				Debug
						.kcassert(false, "Unknown Extended Column: "
								  + tqx.getField(i));
			}
		}

		// Runs only after every column is read, because the lookups need the event queue ID from
		// base position 1. The last call reads hasXml from the event queue row and replaces any
		// value taken from an xml_ind column.
		if (tqx.tqs.isEventBased() && !isRecyclable) {
			mergeEventData();
			forwardEventData();
			addXmlData();
		}
	}

	/**
	 * Matching is case-insensitive; any other value leaves the previous state unchanged.
	 */
	private void addEventQueueArchiveInd(String indicator)
	{
		if (indicator == null) {
			return;
		}

		if ("Y".equalsIgnoreCase(indicator)) {
			this.eventQueueArchivedInd = true;
		}
		if ("N".equalsIgnoreCase(indicator)) {
			this.eventQueueArchivedInd = false;
		}
	}

	public boolean hasEventQueueArchivedInd()
	{
		return this.eventQueueArchivedInd != null;
	}

	/**
	 * Unboxes the field, so a null indicator raises a NullPointerException; check
	 * hasEventQueueArchivedInd first.
	 */
	public boolean getEventQueueArchivedInd()
	{
		return eventQueueArchivedInd;
	}

	/**
	 * For each event field, stores the detail value for this event queue ID in mailMerge under
	 * "evnt:" plus the field name, e.g. a field "amount" becomes "evnt:amount"; a missing detail
	 * row stores "".
	 */
	private final void mergeEventData()
	{
		if (!tqx.tqs.doEventMerge()) {
			return;
		}

		VArray vef = tqx.tqs.getEventFields();

		for (int j = 0; j < vef.size(); j++) {

			EventField ef = (EventField) vef.elementAt(j);
			String name = "evnt:"
						  + ef.getName();

			EventQueueDetailRow eqdr = EventQueueDetailTable
									   .getInstance()
									   .getRow(getEventQueueID(),
											   ef.getEventParameterId());

			MessageParameterData mpd = new MessageParameterData(name);
			mpd.setEncrypted(eqdr == null
							 ? false
							 : eqdr.isEncrypted());

			setMailMerge(mpd, eqdr == null
						 ? null
						 : eqdr.getValue());
		}
	}

	/**
	 * Adds each event parameter's value to dynamicContent under the parameter's name and data
	 * type. A missing detail row adds an empty, unencrypted value.
	 */
	private final void forwardEventData()
	{
		if (!tqx.tqs.doEventForwarding()) {
			return;
		}

		VArray eventParameters = tqx.tqs.getEventParameters();

		for (int j = 0; j < eventParameters.size(); j++) {

			EventDetailRow edr = (EventDetailRow) eventParameters
								 .elementAt(j);

			EventQueueDetailRow eqdr = EventQueueDetailTable
									   .getInstance()
									   .getRow(getEventQueueID(),
											   edr.getEventParameterID());

			MessageParameterData mpd = new MessageParameterData(edr.getName());
			mpd.setDataType(edr.getDataType());
			if (eqdr == null) {
				setDynamicContent(mpd, null, false);
			}
			else {
				mpd.setEncrypted(eqdr.isEncrypted());
				setDynamicContent(mpd, eqdr.getValue(),
								  eqdr.isEncrypted());
			}
		}
	}

	private final void addXmlData()
	{
		addXmlData(null);
	}

	/**
	 * A null indicator means no xml_ind column was read, so the flag comes from the event queue
	 * row; otherwise only Y, in any case, sets it.
	 */
	private final void addXmlData(String indicator)
	{
		if (indicator == null) {
			EventQueueRow eqr = (EventQueueRow) EventQueueTable
								.getInstance()
								.getRow(getEventQueueID());

			this.hasXml = eqr.hasExternalXml();
		}
		else {
			this.hasXml = indicator.equalsIgnoreCase("Y");
		}
	}

	/**
	 * Reuses the entry already stored under the same name, so repeated calls append values; the
	 * encrypted flag and data type are fixed by the first call. The passed mpd acts as a template
	 * and is not itself given the value. A null value is stored as "".
	 */
	private final void setDynamicContent(MessageParameterData mpd,
			String value,
			boolean isEncrypted)
	{
		if (mpd == null) {
			return;
		}

		MessageParameterData mpdCopy = (MessageParameterData) dynamicContent
									   .get(mpd.getName());
		if (mpdCopy == null) {
			mpdCopy = new MessageParameterData(mpd.getName(), isEncrypted);
			mpdCopy.setDataType(mpd.getDataType());
		}

		mpdCopy.addValue(value == null
						 ? ""
						 : value);

		dynamicContent.put(mpd.getName(), mpdCopy);
	}

	/**
	 * Compares the template's column name, ignoring case, with every parameter of every
	 * attachment, and adds the value to each match. One column can therefore fill parameters of
	 * several attachments, each under its own attachment ID, with the per-attachment table created
	 * on first use.
	 */
	private final void setAttachmentParameterValue(MessageParameterData mpd, String value,
			Map<Long, Hashtable<String, MessageParameterData> > allAttachParams)
	{
		if (mpd == null) {
			return;
		}

		Set<Map.Entry<Long, Hashtable<String, MessageParameterData> > > mapElements  = allAttachParams.entrySet();
		for (Map.Entry<Long, Hashtable<String, MessageParameterData> > entry : mapElements) {
			Set<Map.Entry<String, MessageParameterData> > setParam = entry.getValue().entrySet();
			for (Map.Entry<String, MessageParameterData> entry1 : setParam) {
				MessageParameterData mpdT = entry1.getValue();
				if (mpdT != null && mpd.getColumnName() != null
					&& mpd.getColumnName().equalsIgnoreCase(mpdT.getColumnName())) {

					Hashtable<String, MessageParameterData> params = attachParams.get(entry.getKey());
					if (params == null) {
						params = new Hashtable<String, MessageParameterData> ();
						attachParams.put(entry.getKey(), params);
					}

					MessageParameterData mpdCopy = params.get(mpdT.getName());

					if (mpdCopy == null) {
						mpdCopy = new MessageParameterData(mpdT.getName());
						mpdCopy.setDataType(mpdT.getDataType());
					}

					mpdCopy.addValue(value == null? "" : value);

					params.put(mpdT.getName(), mpdCopy);
				}
			}
		}
	}

	/**
	 * Returns a read-only view, or null when no attachment has parameters.
	 */
	public Map<Long, Hashtable<String, MessageParameterData> > getAttachmentParams()
	{
		Map<Long, Hashtable<String, MessageParameterData> >  result =  null;

		if (this.attachParams != null) {
			result = Collections.unmodifiableMap(this.attachParams);
		}

		return result;
	}

	/**
	 * A later value for the same name replaces the earlier one; null is stored as "".
	 */
	private final void setMailMerge(MessageParameterData mpd, String value)
	{
		if (mpd == null) {
			return;
		}

		mailMerge.put(mpd.getName(), value == null
					  ? ""
					  : value);
	}

	public long getCustomerID()
	{
		return longIDs[0];
	}

	public long getEventQueueID()
	{
		return longIDs[1];
	}

	public long getCreationMillis()
	{
		return longIDs[2];
	}

	/**
	 * Narrows the stored long to int.
	 */
	public int getSendAttempt()
	{
		return (int) longIDs[3];
	}

	public String getActiveEmailAddress()
	{
		return stringIDs[4];
	}

	public long getEmailClientCode()
	{
		return longIDs[5];
	}

	public String getFirstName()
	{
		return stringIDs[6];
	}

	public String getLastName()
	{
		return stringIDs[7];
	}

	public Hashtable getDynamicContent()
	{
		return this.dynamicContent;
	}

	public Hashtable getMailMerge()
	{
		return this.mailMerge;
	}

	public Hashtable getMailMergeMacros()
	{
		return this.mailMergeMacros;
	}

	public boolean hasXmlBody()
	{
		return hasXml;
	}

	public String getReferralNotes()
	{
		return stringIDs[8];
	}
	
	public String getSMSNumber()
	{
		return stringIDs[9];
	}
	
	public String getFaxNumber()
	{
		return stringIDs[10];
	}
}
