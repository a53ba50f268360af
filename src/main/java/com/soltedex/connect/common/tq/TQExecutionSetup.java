/*
 * Builds the customer-selection SQL for one firing of a message instance, and holds the merge,
 * dynamic-content, macro and attachment-parameter settings that go with it. The constructor loads
 * the event row and the message, and adds EVENT_QUEUE columns for recyclable event instances. It
 * then passes itself to TQMailMerge.setup and TQDynamicContent.setup, which can use the
 * package-level setters. addTablePredicate and addSelect collect joins and extra columns. getSQL
 * joins them onto CUSTOMER_MASTER and CUSTOMER_QUEUE, writing Oracle (+) joins or ANSI left outer
 * joins by database type.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.MessageParameterData;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class TQExecutionSetup extends CRMObject 
{
	private InstanceQueueRow instance = null;
	private EventRow er = null;
	private String sql;
	
	private boolean mailMerge = false;	// has mail merge
	private boolean dynamicContent = false; // has dynamic content
	private boolean hasAttachmentWithParams = false;
	private boolean eventMerge = false ;// has event merge
	/**
	 * CUST_PREFERENCES is the only table that sets this; getSQL then sorts by the first two
	 * columns so each customer's rows are adjacent.
	 */
	private boolean multiValue = false; // returns multiple rows per customer
	/**
	 * For recyclable instances, true selects only rows never sent (send attempt 0); false selects
	 * retries whose send date has come.
	 */
	private boolean firstAttempts = false;
	
	// Table,Predicate list
	private Hashtable tables = new Hashtable(43); 
	
	// Maps merge fields to table.column names
	private Hashtable translateTable = null;		

	// Attachment - MessageParameterData map of map
	private Hashtable<Long, Hashtable<String, MessageParameterData>> attachParams = new Hashtable<Long, Hashtable<String, MessageParameterData>>();
	
	// maps field name to Handler class name
	private Hashtable macros = null;

	// list of parameters for event forwarding
	private VArray eventParameters = null;

	// list of fields for event merge
	private VArray eventFields = null;
	
	/**
	 * Compared with CUSTOMER_QUEUE.STATUS_CODE in getSQL; nothing in this class assigns it, so the
	 * filter is on 0.
	 */
	private long statusCode = 0;
	
	/**
	 * Extra columns, in insertion order, written after the base fields; addSelect keeps them free
	 * of case-insensitive duplicates.
	 */
	private VArray selects = new VArray(100, 100);
	/**
	 * Set by getBaseFields during getSQL, so it reads 0 before the first getSQL call and 11 after.
	 */
	private int baseCount = 0;
	/**
	 * Shared by all TablePredicates of this setup, so aliases stay distinct even when two tables
	 * have the same initials.
	 */
	private int uniqueAliases = 0;
	
	/**
	Constructor
	@param instance the firing record to execute.
	@param firstAttempts true to select only customers without a previous send attempt
	@exception BadTQException if the message cannot be found
	*/
	public TQExecutionSetup(InstanceQueueRow instance, boolean firstAttempts) 
		throws BadTQException 
	{
		this.instance = instance ;
		this.firstAttempts = firstAttempts;

		if(instance.isEventBased()){
			long eventID = instance.getInteraction().getCampaign().getEventID();
			Debug.kcassert(eventID != 0, instanceMsg("EventID must not be zero!"));
			
			er = (EventRow) EventTable.getInstance().getRow(eventID);
			// Both helpers join EVENT_QUEUE with no id column, so the second call reuses the first
			// join and only adds a column.
			if (instance.isRecyclable()) {
				Debug.TQV.println (instanceMsg("Executing(" + eventID + "-R)..."));
				addXmlQuery();
				addEventQueueArchiveIndQuery();
				
			} else {
				Debug.TQV.println (instanceMsg("Executing(" + eventID + ")..."));
			}
		}
		else{
			Debug.TQV.println (instanceMsg("Executing..."));
		}
		
		MessageRow mr = instance.getMessage();
		if (mr == null) {
			throw new BadTQException(instanceMsg("No such message found: " + instance.getMessageID()));
		}
	
		// These maps must exist before the setup calls below, because putTranslateTable and
		// putMacros write into them directly.
		translateTable = new Hashtable();
		macros = new Hashtable();

		TQMailMerge.setup(this);
		if (doMailMerge()) {
			Debug.TQV.println(instanceMsg("has Mail Merge"));
		}
		if (doEventMerge()) {
			Debug.TQV.println(instanceMsg("has Event Merge"));
		}
		
		TQDynamicContent.setup (this);

		if (doDynamicContent()) {
			Debug.TQV.println(instanceMsg("has Dynamic Content"));
		}

		if (doEventForwarding()) {
			Debug.TQV.println(instanceMsg("has Event Forwarding"));
		}		
	}

	private void addEventQueueArchiveIndQuery() {
		String aTab = this.addTablePredicate("EVENT_QUEUE", ".EVENT_QUEUE_ID (+)= CUSTOMER_QUEUE.EVENT_QUEUE_ID" );
		this.addSelect(aTab + ".ARCHIVE_IND"+" ARCHIVE_IND");
	}

	/**
	 * Example: "has Mail Merge" for instance 42 becomes "instance 42 has Mail Merge".
	 */
	String instanceMsg (String msg) 
	{
		return ("instance " + instance.getID() + " " + msg);
	}

	/**
	 * Only the outer map is read-only; the per-attachment tables inside are the live ones.
	 */
	public Map<Long, Hashtable<String, MessageParameterData>> getAttachmentsParamData() {
		return Collections.unmodifiableMap(attachParams);
	}

	public void addAttachmentParam(Long attachID, MessageParameterData mpd) {

		// Creates the per-attachment table on first use; a later parameter with the same name
		// replaces the earlier one.
		Hashtable<String, MessageParameterData> params = attachParams.get(attachID);
		if (params == null) {
			params = new Hashtable<String, MessageParameterData>();
			attachParams.put(attachID, params);
		}
		Debug.TQV.println("adding param "+mpd.getName() + " for attachmentID "+attachID);
		params.put(mpd.getName(), mpd);
	}

	public void close ()
	{}

	//
	// InstanceQueue accessors 
	// =====================================================================
	//
	final boolean doMailMerge () 
	{ 
		return (mailMerge); 
	}
	
	final boolean doDynamicContent () 
	{ 
		return (dynamicContent); 
	}

	final boolean doEventMerge () 
	{ 
		// Unlike mail merge there is no flag: event merge is on only when a non-empty field list
		// has been set.
		return (eventFields != null && eventFields.size() > 0); 
	}

	final boolean doEventForwarding () 
	{ 
		return (eventParameters != null && eventParameters.size() > 0);
	}

	final boolean isEventBased() 
	{ 
		return instance.isEventBased();
	}

	final boolean isMultiValued()
	{
		return multiValue;
	}

	final boolean isSingleCustomer () 
	{
		// Only event-based instances load an event row, so this check keeps er from being read
		// while null.
		if (!isEventBased()) {
			return (false);
		}
		return (er.isSingleCustomer());
	}

	final MessageParameterData getContentField (String fieldName) 
	{
		return ((MessageParameterData) translateTable.get (fieldName));
	}

	

	final Hashtable getMacros ()
	{ 
		return (macros); 
	}

	final VArray getEventParameters ()
	{ 
		return (eventParameters);
	}

	final VArray getEventFields ()
	{ 
		return (eventFields);
	}

	/**
	 * True once any table beyond CUSTOMER_MASTER and CUSTOMER_QUEUE has been registered.
	 */
	final boolean fetchExtendedCustInfo ()
	{
		return (tables.size() > 0);
	}

	InstanceQueueRow getInstance ()
	{
		return (instance);
	}
	
	EventRow getEvent () 
	{
		return (er);
	}
	
	final int getBaseCount ()
	{
		return (baseCount);
	}


	//
	// Accessors / Modifiers / Testers
	// =======================================================================
	//
	final void setEventFields (VArray ef) 
	{
		eventFields = ef;
	}

	final void setMailMerge (boolean b) 
	{
		mailMerge = b;
	}

	final void putMacros (String fieldName, String className)
	{ 
		macros.put (fieldName, className);
	}

	final void putTranslateTable (String columnName, MessageParameterData mpd)
	{
		translateTable.put (columnName, mpd);
	}


	final void setEventParameters (VArray ep) 
	{
		eventParameters = ep;
	}

	final void setDynamicContent (boolean b)
	{
		dynamicContent = b;
	}

	

	public boolean hasAttachmentWithParams() {
		return hasAttachmentWithParams;
	}

	public void setHasAttachmentWithParams(boolean hasAttachmentWithParams) {
		this.hasAttachmentWithParams = hasAttachmentWithParams;
	}

	/**
	 * Case-insensitive match against six fixed column names; colName must not be null.
	 */
	boolean isInMasterList (String colName) 
	{
		if (    colName.equalsIgnoreCase("first_name") || 
			colName.equalsIgnoreCase("last_name") || 
			colName.equalsIgnoreCase("active_email_address") || 
			colName.equalsIgnoreCase("curr_email_client_id") || 
			colName.equalsIgnoreCase("customer_id") || 
			colName.equalsIgnoreCase("fax")) {
			return true;
		}
		return false;
	}

	void addXmlQuery() {
		String aTab = this.addTablePredicate("EVENT_QUEUE", ".EVENT_QUEUE_ID (+)= CUSTOMER_QUEUE.EVENT_QUEUE_ID" );
		// NVL makes customers with no matching EVENT_QUEUE row read 'N' instead of null.
		this.addSelect(Database.getSQLFunction().getNVL(aTab + ".XML_IND","'N'")+" XML_IND");
	}

	String addTablePredicate (String table, String join) {
		return addTablePredicate(table, null, null, join);
	}

	/**
	 * Returns the name to qualify the table's columns with: the table name, or a generated alias
	 * when idColumn is given. CUSTOMER_MASTER is already in the from clause, so it gets no join.
	 */
	String addTablePredicate (String table, String idColumn,
							  String idColumnValue, String join) {
		if (table.equals("CUSTOMER_MASTER")) {
			return table;
		}
		if (table.equals("CUST_PREFERENCES")) {
			multiValue = true;
		}
		TablePredicates tp = (TablePredicates) tables.get(table);
		String talias = null;
		if (idColumn == null) {
			// No id column for table means only a single table ref.
			// If we already have a table predicate for this table,
			// simply return it, and don't add any more predicates.
			if (tp != null) {
				return table;
			}
			tp = new TablePredicates(table);
			tp.addWhere(join);
		} else {
			// One table can carry several aliases, each filtered on a different id value.
			if (tp == null) {
				tp = new TablePredicates(table);
			}

			talias = tp.addAliasWhere(idColumn, idColumnValue, join);
		}

		tables.put(table, tp);
		// Return original table name if no table alias was created
		return (talias == null ? table : talias);
	}

	/**
	 * The loop index reaches size only when no case-insensitive match was found.
	 */
	void addSelect(String tabColumn) {
		int i = 0;
		for (i = 0; i < selects.size(); i++) {
			if (((String)selects.elementAt(i)).equalsIgnoreCase(tabColumn)) {
				break;
			}
		}
		if (i == selects.size()) {
			selects.addElement(tabColumn);
		}
	}

	/**
	 * Oracle join conditions go into sbOracle and are appended after the fixed where clauses; ANSI
	 * joins carry theirs in ON clauses.
	 */
	public String getSQL() {

		StringBuffer sb = new StringBuffer(4000);
		StringBuffer sbOracle = new StringBuffer(4000);

		sb.append(getBaseFields());
		
		// Output additional select columns
        for (int i = 0; i < selects.size(); i++) {
			sb.append(",\n" + (String)selects.elementAt(i));
        }

        sb.append(" from CUSTOMER_MASTER, CUSTOMER_QUEUE");

		// Output joins
        Enumeration e = tables.elements();
		while (e.hasMoreElements()) {
			TablePredicates tp = (TablePredicates) e.nextElement();
            int i = 0;
			String lastAlias = "NONE";
            // Each alias owns two consecutive conditions, the id filter and the join, so vAlias
            // lists it twice; lastAlias skips the repeat so the alias is joined once.
            for (i = 0; i < tp.aliasCount(); i++) {
				if (!tp.getAlias(i).equals(lastAlias)) {
					sb.append(tp.getOuterJoinTable(i));
					sb.append(tp.getANSIFilters(tp.getAlias(i)));
					lastAlias = tp.getAlias(i);
				}
            }
            // we didn't have any aliases for the table
            if (i == 0) {
				sb.append(tp.getOuterJoinTable());
				sb.append(tp.getANSIFilters());
			}
			sbOracle.append(tp.getOracleFilters());
        }
        sb.append("\n");

		// Output all where clauses
		sb.append("where CUSTOMER_QUEUE.INSTANCE_ID = "
				  + instance.getID() + "\n");
		sb.append("and CUSTOMER_QUEUE.STATUS_CODE = "
				  + statusCode + "\n");
		// Recyclable instances take rows from any execution attempt up to the last synced one;
		// other instances match the instance's send attempt exactly.
		if (instance.isRecyclable()) {
			sb.append("and CUSTOMER_QUEUE.CURRENT_EXECUTION_ATTEMPT <= "
				  + instance.getLastSyncedExecutionAttempt() + "\n");

	        if (firstAttempts) {
				sb.append("and CUSTOMER_QUEUE.CURRENT_SEND_ATTEMPT = 0 \n");
			} else {
				sb.append("and CUSTOMER_QUEUE.CURRENT_SEND_ATTEMPT > 0 \n");
				sb.append("and CUSTOMER_QUEUE.NEXT_SEND_DATE <= "
						  + Database.toString(
								new Timestamp (CRMTime.getCurrentMillis()))
						  + " \n");
			}
		} else {
			sb.append("and CUSTOMER_QUEUE.CURRENT_SEND_ATTEMPT = "
					  + instance.getSendAttempt() + " \n");
		}

		// Customer join, followed by Oracle only joins
		sb.append("and CUSTOMER_MASTER.CUSTOMER_ID "
				  + "= CUSTOMER_QUEUE.CUSTOMER_ID\n");
		sb.append(sbOracle.toString());

		// Order by for multi-valued cases
		if (multiValue) {
			// Columns 1 and 2 are CUSTOMER_QUEUE.CUSTOMER_ID and EVENT_QUEUE_ID from
			// getBaseFields.
			sb.append(" order by 1,2\n");
		}
		return sb.toString();
	}

	/**
	 * Column order matters: getSQL sorts on the first two. With 11 base columns, the first added
	 * select is column 12.
	 */
	private String getBaseFields() {
		VArray vbf = new VArray();
		vbf.addElement(new String("CUSTOMER_QUEUE.CUSTOMER_ID,\n"));
		vbf.addElement(new String("CUSTOMER_QUEUE.EVENT_QUEUE_ID,\n"));
		vbf.addElement(new String("CUSTOMER_QUEUE.CREATION_DATE,\n"));
		vbf.addElement(new String("CUSTOMER_QUEUE.CURRENT_SEND_ATTEMPT,\n"));
		vbf.addElement(new String("CUSTOMER_MASTER.ACTIVE_EMAIL_ADDRESS,\n"));
		vbf.addElement(new String("CUSTOMER_MASTER.CURR_EMAIL_CLIENT_ID,\n"));

		vbf.addElement(new String("CUSTOMER_MASTER.FIRST_NAME,\n"));
		vbf.addElement(new String("CUSTOMER_MASTER.LAST_NAME,\n"));
		vbf.addElement(new String("CUSTOMER_QUEUE.REFERRAL_NOTES,\n"));
		vbf.addElement(new String("CUSTOMER_MASTER.SMS_NUMBER,\n"));
		// No trailing comma here; getSQL writes ",\n" before each added select.
		vbf.addElement(new String("CUSTOMER_MASTER.FAX"));
		
		baseCount = vbf.size();
		StringBuffer sb = new StringBuffer(400);
		sb.append("select "
				  + Database.getSQLFunction().getSQLHint("FIRST_ROWS") + " ");
		for (int i = 0; i < vbf.size(); i++) {
			sb.append((String)vbf.elementAt(i));
		}
		return sb.toString();
	}

	/**
	 * vWhere holds conditions prefixed by the table name or an alias; vAlias holds one entry per
	 * aliased condition, two per alias.
	 */
	class TablePredicates {
		private String table = null;

		private VArray vAlias = new VArray(100);
		private VArray vWhere = new VArray(100);

		TablePredicates(String table) {
			this.table = table;
		}

		String getTable() {
			return table;
		}

		String getAlias(int i) {
			return ((String) vAlias.elementAt(i));
		}

		int aliasCount() {
			return vAlias.size();
		}
		
		void addWhere(String where) {
			vWhere.addElement(table + where);
		}

		private void addWhere(String talias, String where) {
			vAlias.addElement(talias);
			vWhere.addElement(talias + where);
		}

		/**
		 * Reuses an alias when a stored condition, compared from its first dot, is identical.
		 * Otherwise it builds a new alias and stores the id filter and the join under it. Example:
		 * CUST_PREFERENCES with idColumn PREF_NAME and value 'A' gives alias CP1 with
		 * CP1.PREF_NAME (+)= 'A' plus CP1 followed by the join text.
		 */
		String addAliasWhere(String idColumn, String idColumnValue, String join) {
			String where = "." + idColumn + " (+)= " + idColumnValue;
            	    
			for (int i = 0; i < vWhere.size(); i++) {
				String iwhere = (String)vWhere.elementAt(i);
				int index = iwhere.indexOf(".");
				if (iwhere.substring(index).equals(where)) {
					return ((String) vAlias.elementAt(i));
				}
			}
			String talias = buildAlias();
			addWhere(talias, where);
			addWhere(talias, join);
			return (talias);
		}

		/**
		 * Takes the first letter of each underscore-separated word and adds the shared counter.
		 * For example, CUST_PREFERENCES when the counter reaches 3 gives CP3.
		 */
		private String buildAlias() {
			String token = null;
			StringBuffer sb = new StringBuffer(30);
			StringTokenizer st = new StringTokenizer(table, "_" ,false);
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				sb.append(token.charAt(0));
			}
			uniqueAliases++;
			return (sb.toString() + uniqueAliases);
		}

		String getOuterJoinTable(int i) {
			if (Database.getType() == Database.ORACLE) {
				return "," + getTable() + " " + getAlias(i);
			}
			return "\n left outer join " + getTable() + " " + getAlias(i);
		}

		String getOuterJoinTable() {
			if (Database.getType() == Database.ORACLE) {
				return "," + getTable();
			}
			return "\n left outer join " + getTable();
		}

		/**
		 * Removes the first (+) from each condition, so every condition must contain one. Example:
		 * EVENT_QUEUE.EVENT_QUEUE_ID (+)= CUSTOMER_QUEUE.EVENT_QUEUE_ID becomes " on
		 * EVENT_QUEUE.EVENT_QUEUE_ID = CUSTOMER_QUEUE.EVENT_QUEUE_ID".
		 */
		String getANSIFilters() {
			if (Database.getType() == Database.ORACLE) {
				return "";
			}

			StringBuffer sb = new StringBuffer(1000);
			for (int i = 0; i < vWhere.size(); i++) {
                if (i == 0) {
                    sb.append(" on ");
                } else {
                	sb.append(" and ");
				}
                String where = (String) vWhere.elementAt(i);
				int index = where.indexOf("(+)");
				sb.append(where.substring(0, index)
						  + where.substring(index + 3));
			}
			return sb.toString();
		}

		/**
		 * Same conversion, limited to conditions prefixed by the given alias.
		 */
		String getANSIFilters(String alias) {
			if (Database.getType() == Database.ORACLE) {
				return "";
			}

			StringBuffer sb = new StringBuffer(1000);
			int j = 0;
			for (int i = 0; i < vWhere.size(); i++) {
				String where = (String) vWhere.elementAt(i);
				if (hasWherePartAlias(where, alias)) {
					if (j++ == 0) {
						sb.append(" on ");
					} else {
						sb.append(" and ");
					}
					int index = where.indexOf("(+)");
					sb.append(where.substring(0, index)
							  + where.substring(index + 3));
				}
			}
			return sb.toString();
		}

		/**
		 * Compares the exact text before the first dot, so CP1 does not match a condition on CP11;
		 * with no dot, or a leading one, it falls back to a prefix test.
		 */
		boolean hasWherePartAlias(String where, String alias) {
			boolean result = false;
			int dotIndex = where.indexOf('.');
			if (dotIndex > 0) {
				result = where.substring(0, dotIndex).equals(alias);
			} else {
				result = where.startsWith(alias);
			}
			return result;
		}

		/**
		 * For Oracle, each condition keeps its (+) marker and is written into the where clause.
		 */
		String getOracleFilters() {
			if (Database.getType() != Database.ORACLE) {
				return "";
			}

			StringBuffer sb = new StringBuffer(1000);
			for (int i = 0; i < vWhere.size(); i++) {
				sb.append(" and ");
				sb.append((String)vWhere.elementAt(i));
				sb.append("\n");
			}
			return sb.toString();
		}
	}

}
