/*
 * Builds the fixed catalogue of report columns that are computed from performance counters. Each
 * ColumnDefinition holds a display name, a description, a group label, a column type code and a
 * debug-only flag. It also holds one or two counter references, each made of creator, type and
 * subtype names plus an aggregation code, and an operator code that says how the two counters
 * combine. The constructors and setters are private, so instances are created and configured only
 * inside getSeedColumns, which rebuilds the static vSeedColumns vector on every call and appends
 * each column to it in a fixed sequence. Callers then read each column through the public getters.
 */
package com.soltedex.connect.common.lib;

import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;

/**
 * Describes one report column. Its fields can be set only by code in this class, because every
 * setter and both constructors are private; callers get fully configured instances from
 * getSeedColumns and read them through the getters.
 */
public class ColumnDefinition extends CRMObject {
	
	// Tracker (TR_) count column names
	public static final String COLUMN_NAME_TR_INVALID_URL = "Invalid URL";
	/**
	 * Each of these strings is passed to the constructor and becomes the value getName returns, so
	 * editing a string here changes the name that callers see for that column.
	 */
	public static final String COLUMN_NAME_TR_CLICK_THRU = "Click Throughs";
	public static final String COLUMN_NAME_TR_CONVERSION_SUCCESS = "Conversion Success";
	public static final String COLUMN_NAME_TR_CONVERSION_FAILURE = "Conversion Failure";
	public static final String COLUMN_NAME_TR_READ_DETECTED = "Read Detected";
	public static final String COLUMN_NAME_TR_HTML_DETECTED = "HTML Detected";
	
	// Customer Targeting (TQ_) column names
	public static final String COLUMN_NAME_TQ_EVENT_PREP_THRUPUT = "Event Prep Throughput";
	/**
	 * The minimum and maximum time columns each read a single counter. The average column is the
	 * only one in this group that combines two counters, dividing total prep time by the prep
	 * count.
	 */
	public static final String COLUMN_NAME_TQ_EVENT_PREP_MIN_TIME = "Event Prep Minimum Time";
	public static final String COLUMN_NAME_TQ_EVENT_PREP_MAX_TIME = "Event Prep Maximum Time";
	public static final String COLUMN_NAME_TQ_EVENT_PREP_AVERAGE_TIME = "Event Prep Average Time";
	public static final String COLUMN_NAME_TQ_PREPPED_COUNT = "Number of customers targeted";
	
	// Conversation Manager column names
	public static final String COLUMN_NAME_CM_EMAILS_UNDELIVERABLE = "Undeliverable Emails";
	/**
	 * Both Conversation Manager names belong to single-counter count columns. The SMS equivalents,
	 * defined further down, share the same group label.
	 */
	public static final String COLUMN_NAME_CM_EMAILS_CREATED = "Number of emails created";
	
	// Mail Sender (MS_) column names
	public static final String COLUMN_NAME_MS_MESSAGES_SENT = "Emails Sent Successfully";
	/**
	 * The failure column adds the first-attempt and retry permanent-failure counters, in the same
	 * way that the sent column adds the two sent counters.
	 */
	public static final String COLUMN_NAME_MS_MESSAGES_FAILED = "Email send (permanent) failures";
	/**
	 * The two ratio names belong to RATIO-typed columns that divide a sent counter by a handled
	 * counter, where the handled counter is named by literal strings rather than by a constant.
	 */
	public static final String COLUMN_NAME_MS_MESSAGES_FIRST_ATTEMPT_SUCCESS_RATIO = "Email First Attempt Send Success Ratio";
	public static final String COLUMN_NAME_MS_MESSAGES_RETRY_SUCCESS_RATIO = "Email Retry Send Success Ratio";
	/**
	 * The three "handled" names refer to columns whose counters are named by literal creator and
	 * type strings, not by CounterDefinitionConstants entries.
	 */
	public static final String COLUMN_NAME_MS_MESSAGES_HANDLED = "Emails Handled";
	public static final String COLUMN_NAME_MS_MESSAGES_FIRST_ATTEMPT_HANDLED = "Email First Attempt Messages Handled";
	public static final String COLUMN_NAME_MS_MESSAGES_RETRY_HANDLED = "Retry Emails Handled";
	/**
	 * The handle-time names belong to TIME columns that divide a time counter by the matching
	 * handled counter.
	 */
	public static final String COLUMN_NAME_MS_MESSAGES_FIRST_ATTEMPT_HANDLE_TIME = "First Attempt Emails Handle Time";
	public static final String COLUMN_NAME_MS_MESSAGES_RETRY_HANDLE_TIME = "Retry Emails Handle Time";	
	/**
	 * These event-send columns read single counters, except the average, which divides the send
	 * time total by the send success count.
	 */
	public static final String COLUMN_NAME_MS_EVENT_SEND_SUCCESS = "Email Event Send Throughput";
	public static final String COLUMN_NAME_MS_EVENT_SEND_FAIL = "Email Event Send Failure";	
	public static final String COLUMN_NAME_MS_EVENT_SEND_MIN_TIME = "Email Event Send Minimum Time";
	public static final String COLUMN_NAME_MS_EVENT_SEND_MAX_TIME = "Email Event Send Maximum Time";
	public static final String COLUMN_NAME_MS_EVENT_SEND_AVERAGE_TIME = "Email Event Send Average Time";
	
	// Profiler (PR_) column names
	public static final String COLUMN_NAME_PR_COMPOSER_LOG = "Email Composer Log";
	/**
	 * The SMS composer and receiver log columns are appended to the vector after the SMPP receiver
	 * columns, but they carry the same "Profiler" group label as the email log columns.
	 */
	public static final String COLUMN_NAME_PR_SMPP_COMPOSER_LOG = "SMS Composer Log";
	public static final String COLUMN_NAME_PR_RECEIVER_LOG = "Email Receiver Log";
	public static final String COLUMN_NAME_PR_SMPP_RECEIVER_LOG = "SMS Receiver Log";
	public static final String COLUMN_NAME_PR_TRACKER_LOG = "Tracker Log";
	public static final String COLUMN_NAME_PR_CONVERSION_LOG = "Conversion Log";
	
	// Mail Receiver (processor) column names -MR_
	public static final String COLUMN_NAME_MR_PERSIST_BOUNCE = "Email Persistent Bounce";
	/**
	 * Each Mail Receiver column here reads exactly one counter through setFirstCounterOnly.
	 */
	public static final String COLUMN_NAME_MR_TEMP_BOUNCE = "Email Temporary Bounce";
	public static final String COLUMN_NAME_MR_UNSUBSCRIBE = "Email Unsubscribe";
	public static final String COLUMN_NAME_MR_REDIRECT = "Email Redirected Reply";
	
	// DB transaction (DB_) column names
	public static final String COLUMN_NAME_DB_TM_CACHE_HIT_RATIO = "TM Cache hit ratio";
	/**
	 * These names are used by the three single-counter Database count columns.
	 */
	public static final String COLUMN_NAME_DB_TMC_ACCESS = "TN Cache access";
	public static final String COLUMN_NAME_DB_TMC_MISS = "TN Cache miss";
	public static final String COLUMN_NAME_DB_TM_PURGE = "TN Cache purge";
	
	// MPMR column names
	public static final String COLUMN_NAME_MR_MSG_RCVD = "Email Received";
	/**
	 * The minimum and maximum process-time columns read single counters. The average column
	 * divides process-time totals by the received total.
	 */
	public static final String COLUMN_NAME_MR_MSG_PROCESS_MIN_TIME = "Email process Minimum Time";
	public static final String COLUMN_NAME_MR_MSG_PROCESS_MAX_TIME = "Email process Maximum Time";
	public static final String COLUMN_NAME_MR_MSG_PROCESS_AVERAGE_TIME = "Email process Average Time";
	
	// Event Listener column names
	public static final String COLUMN_NAME_EL_MSG_RCVD = "Event Message received";
	/**
	 * The plain event-message columns and the JMS columns follow the same pattern: one received
	 * count, single-counter minimum and maximum times, and an average computed as total time
	 * divided by received count.
	 */
	public static final String COLUMN_NAME_EL_MSG_PROCESS_MIN_TIME = "Event Message process Minimum Time";
	public static final String COLUMN_NAME_EL_MSG_PROCESS_MAX_TIME = "Event Message process Maximum Time";
	public static final String COLUMN_NAME_EL_MSG_PROCESS_AVERAGE_TIME = "Event Message process Average Time";
	public static final String COLUMN_NAME_EL_JMS_MSG_RCVD="JMS Event Messages received";
	public static final String COLUMN_NAME_EL_JMS_MSG_PROCESS_MIN_TIME = "JMS Event Message Minimum Processing Time";
	public static final String COLUMN_NAME_EL_JMS_MSG_PROCESS_MAX_TIME = "JMS Event Message Maximum Processing Time";
	public static final String COLUMN_NAME_EL_JMS_MSG_PROCESS_AVERAGE_TIME = "JMS Event Message Average Processing Time";	
	
	// Stored procedure targeting (PL_) column names
	public static final String COLUMN_NAME_PL_TARGETING_NUM = "Number of updates to customer targeting tables made by the stored procedures";
	public static final String COLUMN_NAME_PL_TARGETING_MIN_TIME = "Min process time of the updates to customer targeting tables made by the stored procedures";
	public static final String COLUMN_NAME_PL_TARGETING_MAX_TIME = "Max process time of the updates to customer targeting tables made by the stored procedures";
	public static final String COLUMN_NAME_PL_TARGETING_AVERAGE_TIME = "Average process time of the updates to customer targeting tables made by the stored procedures";
	
	// SMS Sender (SMPP_) Message column names
	
	public static final String COLUMN_NAME_SMPP_MESSAGES_SENT =  "SMS Messages Sent Successfully";
	/**
	 * The SMS ratio columns mirror the email ratio columns, with literal type names that carry an
	 * "SMS " prefix.
	 */
	public static final String COLUMN_NAME_SMPP_MESSAGES_FIRST_ATTEMPT_SUCCESS_RATIO = "SMS First Attempt Send Success Ratio";
	public static final String COLUMN_NAME_SMPP_MESSAGES_RETRY_SUCCESS_RATIO = "SMS Retry Send Success Ratio";
	public static final String COLUMN_NAME_SMPP_MESSAGES_FAILED  = "SMS Message send (permanent) failures";
	
	// Conversation Manager and SMS Sender (SMPP_) column names
		public static final String COLUMN_NAME_CM_SMS_CREATED ="Number of SMSs created"; 
		
		/**
		 * Event send success is a single-counter column in its own right and also serves as the
		 * divisor of the SMS event average time.
		 */
		public static final String COLUMN_NAME_SMPP_EVENT_SEND_SUCCESS = "SMS Event Send Throughput";
		public static final String COLUMN_NAME_SMPP_MESSAGES_FIRST_ATTEMPT_HANDLED = "First Attempt SMS Handled";
		public static final String COLUMN_NAME_SMPP_MESSAGES_RETRY_HANDLED = "Retry SMS Messages Handled";
		public static final String COLUMN_NAME_SMPP_MESSAGES_FIRST_ATTEMPT_HANDLE_TIME = "First Attempt SMS Messages Handle Time";
		public static final String COLUMN_NAME_SMPP_MESSAGES_RETRY_HANDLE_TIME = "Retry SMS Messages Handle Time";
		/**
		 * The SMS undeliverable column is grouped under "Conversation Manager", not under "Smpp
		 * Sender".
		 */
		public static final String COLUMN_NAME_CM_SMPP_UNDELIVERABLE = "Undeliverable SMS";
		public static final String COLUMN_NAME_SMPP_EVENT_SEND_FAIL = "SMS Event Send Failure";
		public static final String COLUMN_NAME_SMPP_EVENT_SEND_MIN_TIME = "SMS Event Send Minimum Time";
		public static final String COLUMN_NAME_SMPP_EVENT_SEND_MAX_TIME = "SMS Event Send Maximum Time";
		public static final String COLUMN_NAME_SMPP_EVENT_SEND_AVERAGE_TIME = "SMS Event Send Average Time";
		
		// SMPP Receiver (processor) column names -SR_
		public static final String COLUMN_NAME_SR_PERSIST_BOUNCE = "SMS Persistent Bounce";
		/**
		 * These SMPP receiver columns each read one counter, in the same way as their Mail
		 * Receiver counterparts.
		 */
		public static final String COLUMN_NAME_SR_UNSUBSCRIBE = "SMS Unsubscribe";
		public static final String COLUMN_NAME_SR_REDIRECT = "SMS Redirected reply";
		
		// SMPP column names
		public static final String COLUMN_NAME_SR_MSG_RCVD = "SMS Received";
		/**
		 * The average process time is computed by dividing the process-time totals by the SMS
		 * received totals.
		 */
		public static final String COLUMN_NAME_SR_MSG_PROCESS_MIN_TIME = "SMS process Minimum Time";
		public static final String COLUMN_NAME_SR_MSG_PROCESS_MAX_TIME = "SMS process Maximum Time";
		public static final String COLUMN_NAME_SR_MSG_PROCESS_AVERAGE_TIME = "SMS process Average Time";
		/**
		 * The delivery receipt column reads its own received-totals counter, separate from the SMS
		 * received counter.
		 */
		public static final String COLUMN_NAME_SR_DLVRY_RCPT_RCVD = "SMS Delivery Receipts";
		
	// column types
	public static final int COLUMN_TYPE_INVALID = 0;
	/**
	 * These are the values getColumnTypeCode returns. A column whose type is never set keeps the
	 * field default of 0, which equals COLUMN_TYPE_INVALID.
	 */
	public static final int COLUMN_TYPE_TIME = 1;
	public static final int COLUMN_TYPE_RATIO = 2;
	public static final int COLUMN_TYPE_COUNT = 3;




	/* Operation for Calculating data */
	public static final int INVALID_OPERATION = 0;
	/**
	 * These are the values getOperatorType returns. Single-counter columns never set the operator,
	 * so it keeps the default of 0, which equals INVALID_OPERATION. Columns that combine two
	 * counters set 301 for division or 302 for addition.
	 */
	public static final int DIVIDE_OPERATION = 301;
	public static final int SUM_OPERATION = 302;
	
	/**
	 * The name stays null only if the no-argument constructor is used; in that case
	 * setFirstCounterOnly derives it from the counter names.
	 */
	private String name = null;
	/**
	 * The description starts as an empty string rather than null, so a column that never calls
	 * setDescription still returns a string.
	 */
	private String description = "";
	/**
	 * The group label is free text. The columns here reuse exact spellings such as "Mail Sender"
	 * and "Smpp Sender" for columns that belong together.
	 */
	private String groupName;
	/**
	 * Holds one of the COLUMN_TYPE_ constants. It remains 0 (INVALID) until setColumnTypeCode
	 * runs.
	 */
	private int columnTypeCode = 0;
	/**
	 * Exposed through isDebugOnly. Only the email and SMS retry handle-time columns set it to
	 * true.
	 */
	private boolean debugOnlyInd = false;
	
	// first (and possibly only) CounterDef for column data
	private String creatorName1;
	/**
	 * The first counter is identified by these three names together with aggTypeCode1. The values
	 * are either copied from a CounterDefinition by setFirstCounter or setFirstCounterOnly, or set
	 * directly from literals with the subtype left null.
	 */
	private String typeName1;
	private String subtypeName1;
	/**
	 * When the first counter is named by literals, this code is set to 1 by setAggType1.
	 */
	private int aggTypeCode1;
	
	// optional second CounterDef for column data
	private String creatorName2 = null;
	/**
	 * For single-counter columns the second-counter fields hold null and 0, either from these
	 * initialisers or because setFirstCounterOnly resets them.
	 */
	private String typeName2 = null;
	private String subtypeName2 = null;
	/**
	 * When the second counter is named by literals, this code is set to 1 by setAggType2.
	 */
	private int aggTypeCode2 = 0;
	
	/**
	 * Holds 0, DIVIDE_OPERATION or SUM_OPERATION. With DIVIDE the first counter is the dividend
	 * and the second is the divisor.
	 */
	private int operatorTypeCode = 0;
	
	// set of columns that can be derived from seed counter definitions
	private static VArray vSeedColumns = new VArray();
	
	/**
	 * Leaves the name null. A column created this way takes its name from its counter when
	 * setFirstCounterOnly is called.
	 */
	private ColumnDefinition() {}
	
	/**
	 * This is the only place a name is supplied directly, because the class has no setter for the
	 * name.
	 */
	private ColumnDefinition(String name) {
		this.name = name;
	}
	
	/**
	 * Build and return a vector containing column definitions with valid
	 * counter definitions.  
	 * 
	 * This method does not persist the column definitions to the database.
	 * 
	 * @return the vector of column definitions
	 */
	public static synchronized VArray getSeedColumns() {
		// Assigns a fresh vector before building, so a vector returned by an earlier call is not
		// appended to again. The method is synchronized, so two concurrent callers cannot
		// interleave their additions into the same vector.
		vSeedColumns = new VArray();
		
		// database columns for transaction manager cache counters
		ColumnDefinition tmAccess = new ColumnDefinition(COLUMN_NAME_DB_TMC_ACCESS);
		// Every column follows the same steps: construct it with its public name, set description,
		// group, type code and debug flag, attach its counters, and then append it with
		// addElement. The sequence of addElement calls is the sequence in which columns enter the
		// vector.
		tmAccess.setDescription("Database transaction manager cache access .");
		tmAccess.setGroupName("Database");
		tmAccess.setColumnTypeCode(COLUMN_TYPE_COUNT);
		tmAccess.setDebugOnly(false);
		// Copies creator, type, subtype and aggregation code from the constant and clears the
		// second counter. Because the name is already set by the constructor, no name is derived
		// from the counter.
		tmAccess.setFirstCounterOnly(CounterDefinitionConstants.DB_TM_CACHE_ACCESS);
		vSeedColumns.addElement(tmAccess);
		
		ColumnDefinition tmPurge = new ColumnDefinition(COLUMN_NAME_DB_TM_PURGE);
		tmPurge.setDescription("Database transaction manager cache purge.");
		tmPurge.setGroupName("Database");
		tmPurge.setColumnTypeCode(COLUMN_TYPE_COUNT);
		tmPurge.setDebugOnly(false);
		tmPurge.setFirstCounterOnly(CounterDefinitionConstants.DB_TM_CACHE_PURGE);
		vSeedColumns.addElement(tmPurge);
		
		ColumnDefinition tmMiss = new ColumnDefinition(COLUMN_NAME_DB_TMC_MISS);
		tmMiss.setDescription("Database transaction manager cache hits.");
		tmMiss.setGroupName("Database");
		tmMiss.setColumnTypeCode(COLUMN_TYPE_COUNT);
		tmMiss.setDebugOnly(false);
		tmMiss.setFirstCounterOnly(CounterDefinitionConstants.DB_TM_CACHE_MISS);
		vSeedColumns.addElement(tmMiss);
		
		// tracker count columns
		ColumnDefinition invalidURL = new ColumnDefinition(COLUMN_NAME_TR_INVALID_URL);
		// The tracker columns below all follow the same single-counter COUNT pattern and differ
		// only in name, description and counter constant.
		invalidURL.setDescription("Invalid URLs in click throughs");
		invalidURL.setGroupName("Tracker");
		invalidURL.setColumnTypeCode(COLUMN_TYPE_COUNT);
		invalidURL.setDebugOnly(false);
		invalidURL.setFirstCounterOnly(CounterDefinitionConstants.TR_CLICKS_INVALID_URL);
		vSeedColumns.addElement(invalidURL);
		
		ColumnDefinition clickthru = new ColumnDefinition(COLUMN_NAME_TR_CLICK_THRU);
		clickthru.setDescription("Clich through in click throughs");
		clickthru.setGroupName("Tracker");
		clickthru.setColumnTypeCode(COLUMN_TYPE_COUNT);
		clickthru.setDebugOnly(false);
		clickthru.setFirstCounterOnly(CounterDefinitionConstants.TR_CLICKS_SUCCESS);
		vSeedColumns.addElement(clickthru);
		
		ColumnDefinition c_success = new ColumnDefinition(COLUMN_NAME_TR_CONVERSION_SUCCESS);
		c_success.setDescription("Conversion success");
		c_success.setGroupName("Tracker");
		c_success.setColumnTypeCode(COLUMN_TYPE_COUNT);
		c_success.setDebugOnly(false);
		c_success.setFirstCounterOnly(CounterDefinitionConstants.TR_CONVERSION_SUCCESS);
		vSeedColumns.addElement(c_success);
		
		ColumnDefinition c_failure = new ColumnDefinition(COLUMN_NAME_TR_CONVERSION_FAILURE);
		c_failure.setDescription("Conversion failure");
		c_failure.setGroupName("Tracker");
		c_failure.setColumnTypeCode(COLUMN_TYPE_COUNT);
		c_failure.setDebugOnly(false);
		c_failure.setFirstCounterOnly(CounterDefinitionConstants.TR_CONVERSION_FAIL);
		vSeedColumns.addElement(c_failure);
		
		ColumnDefinition readDetected = new ColumnDefinition(COLUMN_NAME_TR_READ_DETECTED);
		readDetected.setDescription("Read Detected");
		readDetected.setGroupName("Tracker");
		readDetected.setColumnTypeCode(COLUMN_TYPE_COUNT);
		readDetected.setDebugOnly(false);
		readDetected.setFirstCounterOnly(CounterDefinitionConstants.TR_DETECTED_READ);
		vSeedColumns.addElement(readDetected);
		
		ColumnDefinition htmlDetected = new ColumnDefinition(COLUMN_NAME_TR_HTML_DETECTED);
		htmlDetected.setDescription("HTML Detected");
		htmlDetected.setGroupName("Tracker");
		htmlDetected.setColumnTypeCode(COLUMN_TYPE_COUNT);
		htmlDetected.setDebugOnly(false);
		htmlDetected.setFirstCounterOnly(CounterDefinitionConstants.TR_DETECTED_HTML);
		vSeedColumns.addElement(htmlDetected);
		
		// TQ_ columns
		ColumnDefinition eventPrepThruput = new ColumnDefinition(COLUMN_NAME_TQ_EVENT_PREP_THRUPUT);
		// Throughput here is a plain count of customers targeted by single-customer events. It is
		// not a rate computed over time.
		eventPrepThruput.setDescription("Number of customers targeted by single-customer events");
		eventPrepThruput.setGroupName("Customer Targeting");
		eventPrepThruput.setColumnTypeCode(COLUMN_TYPE_COUNT);
		eventPrepThruput.setDebugOnly(false);
		eventPrepThruput.setFirstCounterOnly(CounterDefinitionConstants.TQ_EVENT_PREP_COUNT);
		vSeedColumns.addElement(eventPrepThruput);
		
		ColumnDefinition eventPrepMinTime = new ColumnDefinition(COLUMN_NAME_TQ_EVENT_PREP_MIN_TIME);
		eventPrepMinTime.setDescription("Minimum time to target a customer from a single-customer event");
		eventPrepMinTime.setGroupName("Customer Targeting");
		// The minimum and maximum times are TIME columns that read a single counter each, so no
		// division is involved.
		eventPrepMinTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventPrepMinTime.setDebugOnly(false);
		eventPrepMinTime.setFirstCounterOnly(CounterDefinitionConstants.TQ_EVENT_PREP_TIME_MIN);
		vSeedColumns.addElement(eventPrepMinTime);
		
		ColumnDefinition eventPrepMaxTime = new ColumnDefinition(COLUMN_NAME_TQ_EVENT_PREP_MAX_TIME);
		eventPrepMaxTime.setDescription("Maximum time to target a customer from a single-customer event");
		eventPrepMaxTime.setGroupName("Customer Targeting");
		eventPrepMaxTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventPrepMaxTime.setDebugOnly(false);
		eventPrepMaxTime.setFirstCounterOnly(CounterDefinitionConstants.TQ_EVENT_PREP_TIME_MAX);
		vSeedColumns.addElement(eventPrepMaxTime);
		
		// average = total/number
		ColumnDefinition eventPrepAvTime = new ColumnDefinition(COLUMN_NAME_TQ_EVENT_PREP_AVERAGE_TIME);
		// The average is a derived TIME column rather than a stored counter.
		eventPrepAvTime.setDescription("Average time to target a customer from a single-customer event");
		eventPrepAvTime.setGroupName("Customer Targeting");
		eventPrepAvTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventPrepAvTime.setDebugOnly(false);
		// setFirstCounter, unlike setFirstCounterOnly, leaves the second-counter fields untouched,
		// so setSecondCounter can fill them next. With time totals of 12000 and a prep count of
		// 40, the divide operation yields 300 per customer.
		eventPrepAvTime.setFirstCounter(CounterDefinitionConstants.TQ_EVENT_PREP_TIME_TOTALS);
		eventPrepAvTime.setSecondCounter(CounterDefinitionConstants.TQ_EVENT_PREP_COUNT);
		// Without this call the operator would stay 0, and the second counter would be stored with
		// no stated way to combine it with the first.
		eventPrepAvTime.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(eventPrepAvTime);
		
		ColumnDefinition prepCount = new ColumnDefinition(COLUMN_NAME_TQ_PREPPED_COUNT);
		prepCount.setDescription("Number of customers targeted");
		prepCount.setGroupName("Customer Targeting");
		prepCount.setColumnTypeCode(COLUMN_TYPE_COUNT);
		prepCount.setDebugOnly(false);
		prepCount.setFirstCounterOnly(CounterDefinitionConstants.TQ_PREPPED_COUNT);
		vSeedColumns.addElement(prepCount);
		
		// CM_ columns
		ColumnDefinition cd = new ColumnDefinition(COLUMN_NAME_CM_EMAILS_UNDELIVERABLE);
		// The single variable cd is reused for many columns. Each new ColumnDefinition replaces
		// the reference, so columns already appended are not changed by the later setter calls.
		cd.setDescription("Number of undeliverable emails");
		cd.setGroupName("Conversation Manager");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setFirstCounterOnly(CounterDefinitionConstants.CM_EMAILS_UNDELIVERABLE);
		vSeedColumns.addElement(cd);
		
		
		cd = new ColumnDefinition(COLUMN_NAME_CM_EMAILS_CREATED);
		cd.setDescription("Number of emails created");
		cd.setGroupName("Conversation Manager");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setFirstCounterOnly(CounterDefinitionConstants.CM_EMAIL_MESSAGES_CREATED);
		vSeedColumns.addElement(cd);
		
		// MS_ columns
		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_SENT);
		// This is a SUM column. For example, 90 first-attempt sends plus 10 retry sends gives 100
		// emails sent.
		cd.setDescription("Number of emails sent successfully");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		// Using setFirstCounter here, not setFirstCounterOnly, matters: the latter would clear the
		// second counter fields, which is harmless at this point, but it would also skip nothing
		// that the sum needs, so the pair of calls below defines both operands.
		cd.setFirstCounter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_SENT);
		cd.setSecondCounter(CounterDefinitionConstants.MS_MESSAGES_RETRY_SENT);
		cd.setOperatorType(SUM_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_FAILED);
		// Permanent failures are summed across first attempts and retries, in the same way as
		// successful sends.
		cd.setDescription("Number of emails send (permanent) failures");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setFirstCounter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM);
		cd.setSecondCounter(CounterDefinitionConstants.MS_MESSAGES_RETRY_FAIL_PERM);
		cd.setOperatorType(SUM_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_FIRST_ATTEMPT_SUCCESS_RATIO);
		// The dividend comes from a counter constant, while the divisor is named only by creator
		// "Mail Sender" and type "MESSAGES FIRST ATTEMPT" with aggregation code 1. Its subtype is
		// left null. For example, 90 sent out of 100 handled gives 0.9.
		cd.setDescription("Send success ratio for first attempt");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_RATIO);
		cd.setDebugOnly(false);
		cd.setFirstCounter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_SENT);
		// The second counter is assembled piece by piece with individual setters, not with
		// setSecondCounter, so subtypeName2 keeps its null default.
		cd.setCreatorName2("Mail Sender");
		cd.setTypeName2("MESSAGES FIRST ATTEMPT");
		cd.setAggType2(1);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_RETRY_SUCCESS_RATIO);
		// This is the same construction as the first-attempt ratio, using the retry sent counter
		// over the "MESSAGES RETRY" handled counter.
		cd.setDescription("Send success ratio for retries");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_RATIO);
		cd.setDebugOnly(false);
		cd.setFirstCounter(CounterDefinitionConstants.MS_MESSAGES_RETRY_SENT);
		cd.setCreatorName2("Mail Sender");
		cd.setTypeName2("MESSAGES RETRY");
		cd.setAggType2(1);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		

		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_HANDLED);
		// Both operands here are literal-named counters, and SUM adds them. For example, 100
		// first-attempt and 12 retry messages handled gives 112.
		cd.setDescription("Number of emails handled (successfully or failed)");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setCreatorName1("Mail Sender");
		cd.setTypeName1("MESSAGES FIRST ATTEMPT");
		cd.setAggType1(1);
		cd.setCreatorName2("Mail Sender");
		cd.setTypeName2("MESSAGES RETRY");
		cd.setAggType2(1);
		cd.setOperatorType(SUM_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_FIRST_ATTEMPT_HANDLED);
		// This column has only a first counter and no operator call, so the operator stays 0 and
		// the second-counter fields stay null. Because setFirstCounterOnly is not called, no name
		// derivation takes place.
		cd.setDescription("Number of FA email handled (successfully or failed)");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setCreatorName1("Mail Sender");
		cd.setTypeName1("MESSAGES FIRST ATTEMPT");
		cd.setAggType1(1);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_RETRY_HANDLED);
		// This is the retry counterpart of the first-attempt handled count, built the same way
		// with a single literal-named counter.
		cd.setDescription("Number of retry emails handled (successfully or failed)");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setCreatorName1("Mail Sender");
		cd.setTypeName1("MESSAGES RETRY");
		cd.setAggType1(1);
		vSeedColumns.addElement(cd);
		

		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_FIRST_ATTEMPT_HANDLE_TIME);
		// This TIME column divides the literal "MESSAGES FIRST ATTEMPT TIME" counter by the
		// "MESSAGES FIRST ATTEMPT" handled count. For example, 4500 over 90 gives 50 per message,
		// and the description states the unit as milliseconds.
		cd.setDescription("First attempt emails handle time (milliseconds)");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_TIME);
		cd.setDebugOnly(false);
		cd.setCreatorName1("Mail Sender");
		cd.setTypeName1("MESSAGES FIRST ATTEMPT TIME");
		cd.setAggType1(1);
		cd.setCreatorName2("Mail Sender");
		cd.setTypeName2("MESSAGES FIRST ATTEMPT");
		cd.setAggType2(1);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_MS_MESSAGES_RETRY_HANDLE_TIME);
		cd.setDescription("Retry emails handle time (milliseconds)");
		cd.setGroupName("Mail Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_TIME);
		// This is one of only two columns marked debug-only; the SMS retry handle time is the
		// other.
		cd.setDebugOnly(true);
		cd.setCreatorName1("Mail Sender");
		cd.setTypeName1("MESSAGES RETRY TIME");
		cd.setAggType1(1);
		cd.setCreatorName2("Mail Sender");
		cd.setTypeName2("MESSAGES RETRY");
		cd.setAggType2(1);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		
		// columns for Email Event Delivery
		ColumnDefinition eventSendSuccess = new ColumnDefinition(COLUMN_NAME_MS_EVENT_SEND_SUCCESS);
		// The event delivery columns read single counters, except the average, which is built from
		// two counters further down.
		eventSendSuccess.setDescription("Number of emails sent successfully from single-customer events");
		eventSendSuccess.setGroupName("Mail Sender");
		eventSendSuccess.setColumnTypeCode(COLUMN_TYPE_COUNT);
		eventSendSuccess.setDebugOnly(false);
		eventSendSuccess.setFirstCounterOnly(CounterDefinitionConstants.MS_EVENT_SEND_SUCCESS);
		vSeedColumns.addElement(eventSendSuccess);
		
		ColumnDefinition eventSendFail = new ColumnDefinition(COLUMN_NAME_MS_EVENT_SEND_FAIL);
		eventSendFail.setDescription("Number of emails failed delivery from single-customer events");
		eventSendFail.setGroupName("Mail Sender");
		eventSendFail.setColumnTypeCode(COLUMN_TYPE_COUNT);
		eventSendFail.setDebugOnly(false);
		eventSendFail.setFirstCounterOnly(CounterDefinitionConstants.MS_EVENT_SEND_FAIL);
		vSeedColumns.addElement(eventSendFail);
		
		ColumnDefinition eventSendMinTime = new ColumnDefinition(COLUMN_NAME_MS_EVENT_SEND_MIN_TIME);
		eventSendMinTime.setDescription("Minimum time to deliver emails from a single-customer event");
		eventSendMinTime.setGroupName("Mail Sender");
		eventSendMinTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventSendMinTime.setDebugOnly(false);
		eventSendMinTime.setFirstCounterOnly(CounterDefinitionConstants.MS_EVENT_SEND_TIME_MIN);
		vSeedColumns.addElement(eventSendMinTime);
		
		ColumnDefinition eventSendMaxTime = new ColumnDefinition(COLUMN_NAME_MS_EVENT_SEND_MAX_TIME);
		eventSendMaxTime.setDescription("Maximum time to deliver emails from a single-customer event");
		eventSendMaxTime.setGroupName("Mail Sender");
		eventSendMaxTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventSendMaxTime.setDebugOnly(false);
		eventSendMaxTime.setFirstCounterOnly(CounterDefinitionConstants.MS_EVENT_SEND_TIME_MAX);
		vSeedColumns.addElement(eventSendMaxTime);
		
		ColumnDefinition eventSendAvTime = new ColumnDefinition(COLUMN_NAME_MS_EVENT_SEND_AVERAGE_TIME);
		// The average delivery time divides the send time totals by the success count only, so
		// failed sends do not enter the divisor.
		eventSendAvTime.setDescription("Average time to deliver emails from single-customer events");
		eventSendAvTime.setGroupName("Mail Sender");
		eventSendAvTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventSendAvTime.setDebugOnly(false);
		eventSendAvTime.setFirstCounter(CounterDefinitionConstants.MS_EVENT_SEND_TIME_TOTALS);
		eventSendAvTime.setSecondCounter(CounterDefinitionConstants.MS_EVENT_SEND_SUCCESS);
		eventSendAvTime.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(eventSendAvTime);
		
		// Profiler columns
		ColumnDefinition composerLog = new ColumnDefinition(COLUMN_NAME_PR_COMPOSER_LOG);
		// The profiler columns each count processed entries of one log, using one counter apiece.
		composerLog.setDescription("Email Composer Log Entries Processed");
		composerLog.setGroupName("Profiler");
		composerLog.setColumnTypeCode(COLUMN_TYPE_COUNT);
		composerLog.setDebugOnly(false);
		composerLog.setFirstCounterOnly(CounterDefinitionConstants.PR_ENTRIES_PROCESSED_COMPOSER_LOG);
		vSeedColumns.addElement(composerLog);
		
		ColumnDefinition receiverLog = new ColumnDefinition(COLUMN_NAME_PR_RECEIVER_LOG);
		receiverLog.setDescription("Email Receiver Log Entries Processed");
		receiverLog.setGroupName("Profiler");
		receiverLog.setColumnTypeCode(COLUMN_TYPE_COUNT);
		receiverLog.setDebugOnly(false);
		receiverLog.setFirstCounterOnly(CounterDefinitionConstants.PR_ENTRIES_PROCESSED_RECEIVER_LOG);
		vSeedColumns.addElement(receiverLog);
		
		ColumnDefinition trackerLog = new ColumnDefinition(COLUMN_NAME_PR_TRACKER_LOG);
		trackerLog.setDescription("Tracker Log Entries Processed");
		trackerLog.setGroupName("Profiler");
		trackerLog.setColumnTypeCode(COLUMN_TYPE_COUNT);
		trackerLog.setDebugOnly(false);
		trackerLog.setFirstCounterOnly(CounterDefinitionConstants.PR_ENTRIES_PROCESSED_TRACKER_LOG);
		vSeedColumns.addElement(trackerLog);
		
		ColumnDefinition conversionLog = new ColumnDefinition(COLUMN_NAME_PR_CONVERSION_LOG);
		conversionLog.setDescription("Conversion Log Entries Processed");
		conversionLog.setGroupName("Profiler");
		conversionLog.setColumnTypeCode(COLUMN_TYPE_COUNT);
		conversionLog.setDebugOnly(false);
		conversionLog.setFirstCounterOnly(CounterDefinitionConstants.PR_ENTRIES_PROCESSED_CONVERSION_LOG);
		vSeedColumns.addElement(conversionLog);
		
		//Mail receiver (MPMR) counters
		ColumnDefinition persistBounce = new ColumnDefinition(COLUMN_NAME_MR_PERSIST_BOUNCE);
		// Persistent and temporary bounces are separate single-counter columns; no column here
		// adds them together.
		persistBounce.setDescription("Persistent bounces in Mail Receiver");		
		persistBounce.setGroupName("Mail Receiver/Processor");
		persistBounce.setColumnTypeCode(COLUMN_TYPE_COUNT);
		persistBounce.setDebugOnly(false);
		persistBounce.setFirstCounterOnly(CounterDefinitionConstants.MPMR_REPLIES_PERM_BOUNCE);
		vSeedColumns.addElement(persistBounce);
		
		ColumnDefinition tempBounce = new ColumnDefinition(COLUMN_NAME_MR_TEMP_BOUNCE);
		tempBounce.setDescription("Temporary bounces in Mail Receiver");		
		tempBounce.setGroupName("Mail Receiver/Processor");
		tempBounce.setColumnTypeCode(COLUMN_TYPE_COUNT);
		tempBounce.setDebugOnly(false);
		tempBounce.setFirstCounterOnly(CounterDefinitionConstants.MPMR_REPLIES_TEMP_BOUNCE);
		vSeedColumns.addElement(tempBounce);
		
		
		//redirect messages
		ColumnDefinition redirects = new ColumnDefinition(COLUMN_NAME_MR_REDIRECT);
		redirects.setDescription("Redirected reply messages");		
		redirects.setGroupName("Mail Receiver/Processor");
		redirects.setColumnTypeCode(COLUMN_TYPE_COUNT);
		redirects.setDebugOnly(false);
		redirects.setFirstCounterOnly(CounterDefinitionConstants.MPMR_REPLIES_REDIRECTED_COUNT);
		vSeedColumns.addElement(redirects);
		
		//unsubscribe message from customer
		ColumnDefinition unsubscribes = new ColumnDefinition(COLUMN_NAME_MR_UNSUBSCRIBE);
		// According to its description this counter covers both customer and CSR unsubscribes. It
		// is still read as a single counter with no operator.
		unsubscribes.setDescription("Unsubscribe message (customer + CSR)");		
		unsubscribes.setGroupName("Mail Receiver/Processor");
		unsubscribes.setColumnTypeCode(COLUMN_TYPE_COUNT);
		unsubscribes.setDebugOnly(false);
		unsubscribes.setFirstCounterOnly(CounterDefinitionConstants.MPMR_REPLIES_UNSUBSCRIBE);
		vSeedColumns.addElement(unsubscribes);
		
		// transaction hit ratio counter
		cd = new ColumnDefinition(COLUMN_NAME_DB_TM_CACHE_HIT_RATIO);
		cd.setDescription("Hit ratio for transaction manager cache.");
		cd.setGroupName("Database");
		cd.setColumnTypeCode(COLUMN_TYPE_RATIO);
		cd.setDebugOnly(false);
		cd.setFirstCounter(CounterDefinitionConstants.DB_TM_CACHE_MISS);
		cd.setSecondCounter(CounterDefinitionConstants.DB_TM_CACHE_ACCESS);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		
		//mail receiver counters
		ColumnDefinition mrMsgRcvd = new ColumnDefinition(COLUMN_NAME_MR_MSG_RCVD);
		// The received total is a column in its own right and also serves as the divisor of the
		// average process time below.
		mrMsgRcvd.setDescription("Total message received by Mail Receiver");
		mrMsgRcvd.setGroupName("Mail Receiver/Processor");
		mrMsgRcvd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		mrMsgRcvd.setDebugOnly(false);
		mrMsgRcvd.setFirstCounterOnly(CounterDefinitionConstants.MR_MSG_RECEIVED_TOTALS);
		vSeedColumns.addElement(mrMsgRcvd);
		
		// average = total/number
		ColumnDefinition mrMsgProcessAvg = new ColumnDefinition(COLUMN_NAME_MR_MSG_PROCESS_AVERAGE_TIME);
		mrMsgProcessAvg.setDescription("Total message received by Mail Receiver");
		mrMsgProcessAvg.setGroupName("Mail Receiver/Processor");
		mrMsgProcessAvg.setColumnTypeCode(COLUMN_TYPE_TIME);
		mrMsgProcessAvg.setDebugOnly(false);
		// This divides process-time totals by messages received. For example, 6000 over 30 gives
		// 200.
		mrMsgProcessAvg.setFirstCounter(CounterDefinitionConstants.MR_MSG_PROCESS_TIME_TOTALS);
		mrMsgProcessAvg.setSecondCounter(CounterDefinitionConstants.MR_MSG_RECEIVED_TOTALS);
		mrMsgProcessAvg.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(mrMsgProcessAvg);
		
		ColumnDefinition mrMsgProcessMin= new ColumnDefinition(COLUMN_NAME_MR_MSG_PROCESS_MIN_TIME);
		mrMsgProcessMin.setDescription("Total message received by Mail Receiver");
		mrMsgProcessMin.setGroupName("Mail Receiver/Processor");
		mrMsgProcessMin.setColumnTypeCode(COLUMN_TYPE_TIME);
		mrMsgProcessMin.setDebugOnly(false);
		// The minimum and maximum come straight from their own counters, with no calculation
		// applied.
		mrMsgProcessMin.setFirstCounterOnly(CounterDefinitionConstants.MR_MSG_PROCESS_TIME_MIN);
		vSeedColumns.addElement(mrMsgProcessMin);
		
		ColumnDefinition mrMsgProcessMax= new ColumnDefinition(COLUMN_NAME_MR_MSG_PROCESS_MAX_TIME);
		mrMsgProcessMax.setDescription("Total message received by Mail Receiver");
		mrMsgProcessMax.setGroupName("Mail Receiver/Processor");
		mrMsgProcessMax.setColumnTypeCode(COLUMN_TYPE_TIME);
		mrMsgProcessMax.setDebugOnly(false);
		mrMsgProcessMax.setFirstCounterOnly(CounterDefinitionConstants.MR_MSG_PROCESS_TIME_MAX);
		vSeedColumns.addElement(mrMsgProcessMax);

		//Event listener counters
		ColumnDefinition elMsgRcvd = new ColumnDefinition(COLUMN_NAME_EL_MSG_RCVD);
		// The event listener columns repeat the mail receiver pattern: a received count, an
		// average computed as totals over count, and single-counter minimum and maximum times.
		elMsgRcvd.setDescription("Total message received by Event Listener");
		elMsgRcvd.setGroupName("Event Listener");
		elMsgRcvd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		elMsgRcvd.setDebugOnly(false);
		elMsgRcvd.setFirstCounterOnly(CounterDefinitionConstants.EL_MESSAGE_RECEIVED_TOTALS);
		vSeedColumns.addElement(elMsgRcvd);
		
		// average = total/number
		ColumnDefinition elMsgProcessAvg = new ColumnDefinition(COLUMN_NAME_EL_MSG_PROCESS_AVERAGE_TIME);
		elMsgProcessAvg.setDescription("Total message received by Event Listener");
		elMsgProcessAvg.setGroupName("Event Listener");
		elMsgProcessAvg.setColumnTypeCode(COLUMN_TYPE_TIME);
		elMsgProcessAvg.setDebugOnly(false);
		// The dividend is the process-time totals and the divisor is the event messages received,
		// so the result is an average per message.
		elMsgProcessAvg.setFirstCounter(CounterDefinitionConstants.EL_MSG_PROCESS_TIME_TOTALS);
		elMsgProcessAvg.setSecondCounter(CounterDefinitionConstants.EL_MESSAGE_RECEIVED_TOTALS);
		elMsgProcessAvg.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(elMsgProcessAvg);
		
		ColumnDefinition elMsgProcessMin= new ColumnDefinition(COLUMN_NAME_EL_MSG_PROCESS_MIN_TIME);
		elMsgProcessMin.setDescription("Total message received by Event Listener");
		elMsgProcessMin.setGroupName("Event Listener");
		elMsgProcessMin.setColumnTypeCode(COLUMN_TYPE_TIME);
		elMsgProcessMin.setDebugOnly(false);
		elMsgProcessMin.setFirstCounterOnly(CounterDefinitionConstants.EL_MSG_PROCESS_TIME_MIN);
		vSeedColumns.addElement(elMsgProcessMin);
		
		ColumnDefinition elMsgProcessMax= new ColumnDefinition(COLUMN_NAME_EL_MSG_PROCESS_MAX_TIME);
		elMsgProcessMax.setDescription("Total message received by Event Listener");
		elMsgProcessMax.setGroupName("Event Listener");
		elMsgProcessMax.setColumnTypeCode(COLUMN_TYPE_TIME);
		elMsgProcessMax.setDebugOnly(false);
		elMsgProcessMax.setFirstCounterOnly(CounterDefinitionConstants.EL_MSG_PROCESS_TIME_MAX);
		vSeedColumns.addElement(elMsgProcessMax);
		
		ColumnDefinition elJmsMsgRcvd = new ColumnDefinition(COLUMN_NAME_EL_JMS_MSG_RCVD);
		// The JMS columns use their own received-totals counter, separate from the plain event
		// message count.
		elJmsMsgRcvd.setDescription("Total messages received by Event Listener via JMS");
		elJmsMsgRcvd.setGroupName("Event Listener");
		elJmsMsgRcvd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		elJmsMsgRcvd.setDebugOnly(false);
		elJmsMsgRcvd.setFirstCounterOnly(CounterDefinitionConstants.EL_JMS_MESSAGE_RECEIVED_TOTALS);
		vSeedColumns.addElement(elJmsMsgRcvd);
		
		// average = total/number
		ColumnDefinition elJmsMsgProcessAvg = new ColumnDefinition(COLUMN_NAME_EL_JMS_MSG_PROCESS_AVERAGE_TIME);
		elJmsMsgProcessAvg.setDescription("Average time to process a JMS event message");
		elJmsMsgProcessAvg.setGroupName("Event Listener");
		elJmsMsgProcessAvg.setColumnTypeCode(COLUMN_TYPE_TIME);
		elJmsMsgProcessAvg.setDebugOnly(false);
		// The JMS average divides JMS processing-time totals by the JMS received total, not by the
		// general event message count.
		elJmsMsgProcessAvg.setFirstCounter(CounterDefinitionConstants.EL_JMS_MSG_PROCESS_TIME_TOTALS);
		elJmsMsgProcessAvg.setSecondCounter(CounterDefinitionConstants.EL_JMS_MESSAGE_RECEIVED_TOTALS);
		elJmsMsgProcessAvg.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(elJmsMsgProcessAvg);
		
		ColumnDefinition elJmsMsgProcessMin= new ColumnDefinition(COLUMN_NAME_EL_JMS_MSG_PROCESS_MIN_TIME);
		// Setting an empty description leaves the same value as the field's default.
		elJmsMsgProcessMin.setDescription("");
		elJmsMsgProcessMin.setGroupName("Event Listener");
		elJmsMsgProcessMin.setColumnTypeCode(COLUMN_TYPE_TIME);
		elJmsMsgProcessMin.setDebugOnly(false);
		elJmsMsgProcessMin.setFirstCounterOnly(CounterDefinitionConstants.EL_JMS_MSG_PROCESS_TIME_MIN);
		vSeedColumns.addElement(elJmsMsgProcessMin);
		
		ColumnDefinition elJmsMsgProcessMax= new ColumnDefinition(COLUMN_NAME_EL_JMS_MSG_PROCESS_MAX_TIME);
		elJmsMsgProcessMax.setDescription("");
		elJmsMsgProcessMax.setGroupName("Event Listener");
		elJmsMsgProcessMax.setColumnTypeCode(COLUMN_TYPE_TIME);
		elJmsMsgProcessMax.setDebugOnly(false);
		elJmsMsgProcessMax.setFirstCounterOnly(CounterDefinitionConstants.EL_JMS_MSG_PROCESS_TIME_MAX);
		vSeedColumns.addElement(elJmsMsgProcessMax);
		
// SMS Sender Message columns
		
		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_MESSAGES_SENT);
		// The SMS sender columns mirror the email sender ones under the group label "Smpp Sender",
		// with counters taken from the SMPP_ constants.
		cd.setDescription("Number of sms messages sent successfully");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		// This is a SUM over the SMS first-attempt and retry sent counters. For example, 40 plus 5
		// gives 45.
		cd.setFirstCounter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_SENT);
		cd.setSecondCounter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_SENT);
		cd.setOperatorType(SUM_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_MESSAGES_FIRST_ATTEMPT_SUCCESS_RATIO);
		// The divisor is the literal-named "SMS MESSAGES FIRST ATTEMPT" counter from creator "Smpp
		// Sender", with its subtype left null.
		cd.setDescription("SMS send success ratio for first attempt");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_RATIO);
		cd.setDebugOnly(false);
		cd.setFirstCounter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_SENT);
		cd.setCreatorName2("Smpp Sender");
		cd.setTypeName2("SMS MESSAGES FIRST ATTEMPT");
		
		cd.setAggType2(1);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_MESSAGES_RETRY_SUCCESS_RATIO);
		// The retry ratio uses the retry sent constant over the literal "SMS MESSAGES RETRY"
		// counter.
		cd.setDescription("SMS send success ratio for retries");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_RATIO);
		cd.setDebugOnly(false);
		cd.setFirstCounter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_SENT);
		cd.setCreatorName2("Smpp Sender");
		cd.setTypeName2("SMS MESSAGES RETRY");
		
		cd.setAggType2(1);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_MESSAGES_FAILED);
		// Permanent SMS failures are summed across first attempts and retries, in the same way as
		// the email failure column.
		cd.setDescription("Number of sms message send (permanent) failures");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setFirstCounter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_PERM);
		cd.setSecondCounter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_FAIL_PERM);
		cd.setOperatorType(SUM_OPERATION);
		vSeedColumns.addElement(cd);
		
		//Conversation Manager columns
		
		cd = new ColumnDefinition(COLUMN_NAME_CM_SMS_CREATED);
		// This column shares the "Conversation Manager" group label with the email created and
		// undeliverable columns.
		cd.setDescription("Number of SMSs created");
		cd.setGroupName("Conversation Manager");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setFirstCounterOnly(CounterDefinitionConstants.CM_SMS_MESSAGES_CREATED);
		vSeedColumns.addElement(cd);
		
	
		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_EVENT_SEND_SUCCESS);
		// This single counter is also the divisor of the SMS event average time defined further
		// down.
		cd.setDescription("Number of sms sent successfully from single-customer events");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setFirstCounterOnly(CounterDefinitionConstants.SMPP_EVENT_SEND_SUCCESS);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_EVENT_SEND_FAIL);
		cd.setDescription("Number of sms failed delivery from single-customer events");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setFirstCounterOnly(CounterDefinitionConstants.SMPP_EVENT_SEND_FAIL);
		vSeedColumns.addElement(cd);
		

		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_MESSAGES_FIRST_ATTEMPT_HANDLED);
		// This is a single literal-named counter with no operator or second counter, in the same
		// way as the email first-attempt handled column.
		cd.setDescription("Number of FA sms messages handled (successfully or failed)");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setCreatorName1("Smpp Sender");
		cd.setTypeName1("SMS MESSAGES FIRST ATTEMPT");
		
		cd.setAggType1(1);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_MESSAGES_RETRY_HANDLED);
		// This is the retry counterpart of the SMS first-attempt handled column, built the same
		// way.
		cd.setDescription("Number of retry sms messages handled (successfully or failed)");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setCreatorName1("Smpp Sender");
		cd.setTypeName1("SMS MESSAGES RETRY");
		
		cd.setAggType1(1);
		vSeedColumns.addElement(cd);
		

		cd = new ColumnDefinition(COLUMN_NAME_SMPP_MESSAGES_FIRST_ATTEMPT_HANDLE_TIME);
		// Divides the "SMS MESSAGES FIRST ATTEMPT TIME" counter by the "SMS MESSAGES FIRST
		// ATTEMPT" handled counter. The description states milliseconds as the unit.
		cd.setDescription("First attempt sms messages handle time (milliseconds)");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_TIME);
		cd.setDebugOnly(false);
		cd.setCreatorName1("Smpp Sender");
		cd.setTypeName1("SMS MESSAGES FIRST ATTEMPT TIME");
		cd.setAggType1(1);
		cd.setCreatorName2("Smpp Sender");
		cd.setTypeName2("SMS MESSAGES FIRST ATTEMPT");
		cd.setAggType2(1);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		
		cd = new ColumnDefinition(COLUMN_NAME_SMPP_MESSAGES_RETRY_HANDLE_TIME);
		cd.setDescription("Retry sms messages handle time (milliseconds)");
		cd.setGroupName("Smpp Sender");
		cd.setColumnTypeCode(COLUMN_TYPE_TIME);
		// Like the email retry handle time, this column is flagged debug-only.
		cd.setDebugOnly(true);
		cd.setCreatorName1("Smpp Sender");
		cd.setTypeName1("SMS MESSAGES RETRY TIME");
		cd.setAggType1(1);
		cd.setCreatorName2("Smpp Sender");
		cd.setTypeName2("SMS MESSAGES RETRY");
		cd.setAggType2(1);
		cd.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(cd);
		
		
		cd = new ColumnDefinition(COLUMN_NAME_CM_SMPP_UNDELIVERABLE);
		// This is the SMS undeliverable count, read from a single counter and placed in the
		// Conversation Manager group.
		cd.setDescription("Number of undeliverable sms messages");
		cd.setGroupName("Conversation Manager");
		cd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		cd.setDebugOnly(false);
		cd.setFirstCounterOnly(CounterDefinitionConstants.CM_SMS_UNDELIVERABLE);
		vSeedColumns.addElement(cd);
		
		
		ColumnDefinition eventSMSSendFail = new ColumnDefinition(COLUMN_NAME_SMPP_EVENT_SEND_FAIL);
		eventSMSSendFail.setDescription(
		"Number of sms failed delivery from single-customer events");
		eventSMSSendFail.setGroupName("Smpp Sender");
		eventSMSSendFail.setColumnTypeCode(COLUMN_TYPE_COUNT);
		eventSMSSendFail.setDebugOnly(false);
		eventSMSSendFail.setFirstCounterOnly(
		CounterDefinitionConstants.SMPP_EVENT_SEND_FAIL);

		
		ColumnDefinition eventSMSSendMinTime = new ColumnDefinition(COLUMN_NAME_SMPP_EVENT_SEND_MIN_TIME);
		// The SMS minimum and maximum delivery times read single counters, in the same way as
		// their email counterparts.
		eventSMSSendMinTime.setDescription("Minimum time to deliver sms from a single-customer event");
		eventSMSSendMinTime.setGroupName("Smpp Sender");
		eventSMSSendMinTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventSMSSendMinTime.setDebugOnly(false);
		eventSMSSendMinTime.setFirstCounterOnly(CounterDefinitionConstants.SMPP_EVENT_SEND_TIME_MIN);
		vSeedColumns.addElement(eventSMSSendMinTime);
		
		ColumnDefinition eventSMSSendMaxTime = new ColumnDefinition(COLUMN_NAME_SMPP_EVENT_SEND_MAX_TIME);
		eventSMSSendMaxTime.setDescription("Maximum time to deliver emails from a single-customer event");
		eventSMSSendMaxTime.setGroupName("Smpp Sender");
		eventSMSSendMaxTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventSMSSendMaxTime.setDebugOnly(false);
		eventSMSSendMaxTime.setFirstCounterOnly(CounterDefinitionConstants.SMPP_EVENT_SEND_TIME_MAX);
		vSeedColumns.addElement(eventSMSSendMaxTime);
		
		// average = total/number
		ColumnDefinition eventSMSSendAvTime = new ColumnDefinition(COLUMN_NAME_SMPP_EVENT_SEND_AVERAGE_TIME);
		// Average SMS delivery time is computed by dividing the send time totals by
		// SMPP_EVENT_SEND_SUCCESS, so only successful sends count toward the divisor.
		eventSMSSendAvTime.setDescription("Average time to deliver SMS from single-customer events");
		eventSMSSendAvTime.setGroupName("Smpp Sender");
		eventSMSSendAvTime.setColumnTypeCode(COLUMN_TYPE_TIME);
		eventSMSSendAvTime.setDebugOnly(false);
		eventSMSSendAvTime.setFirstCounter(CounterDefinitionConstants.SMPP_EVENT_SEND_TIME_TOTALS);
		eventSMSSendAvTime.setSecondCounter(CounterDefinitionConstants.SMPP_EVENT_SEND_SUCCESS);
		eventSMSSendAvTime.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(eventSMSSendAvTime);
				
		// SMPP Receiver (MPSR) counters
		ColumnDefinition smsPersistBounce = new ColumnDefinition(COLUMN_NAME_SR_PERSIST_BOUNCE);
		// The SMPP receiver columns below repeat the Mail Receiver pattern under the group label
		// "SMPP Receiver/Processor".
		smsPersistBounce.setDescription("Persistent bounces in Smpp Receiver");		
		smsPersistBounce.setGroupName("SMPP Receiver/Processor");
		smsPersistBounce.setColumnTypeCode(COLUMN_TYPE_COUNT);
		smsPersistBounce.setDebugOnly(false);
		smsPersistBounce.setFirstCounterOnly(CounterDefinitionConstants.MPSR_REPLIES_PERM_BOUNCE);
		vSeedColumns.addElement(smsPersistBounce);
		
		//redirect messages
		ColumnDefinition smsRedirects = new ColumnDefinition(COLUMN_NAME_SR_REDIRECT);
		smsRedirects.setDescription("Redirected reply SMS");		
		smsRedirects.setGroupName("SMPP Receiver/Processor");
		smsRedirects.setColumnTypeCode(COLUMN_TYPE_COUNT);
		smsRedirects.setDebugOnly(false);
		smsRedirects.setFirstCounterOnly(CounterDefinitionConstants.MPSR_REPLIES_REDIRECTED_COUNT);
		vSeedColumns.addElement(smsRedirects);
		
		//unsubscribe message from customer
		ColumnDefinition smsUnsubscribes = new ColumnDefinition(COLUMN_NAME_SR_UNSUBSCRIBE);
		smsUnsubscribes.setDescription("Unsubscribe SMS (customer + CSR)");		
		smsUnsubscribes.setGroupName("SMPP Receiver/Processor");
		smsUnsubscribes.setColumnTypeCode(COLUMN_TYPE_COUNT);
		smsUnsubscribes.setDebugOnly(false);
		smsUnsubscribes.setFirstCounterOnly(CounterDefinitionConstants.MPSR_REPLIES_UNSUBSCRIBE);
		vSeedColumns.addElement(smsUnsubscribes);
		
		//SMS receiver counters
		ColumnDefinition srMsgRcvd = new ColumnDefinition(COLUMN_NAME_SR_MSG_RCVD);
		// The SMS received total is both a column and the divisor of the SMS average process time.
		srMsgRcvd.setDescription("Total SMS received by SMPP Receiver");
		srMsgRcvd.setGroupName("SMPP Receiver/Processor");
		srMsgRcvd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		srMsgRcvd.setDebugOnly(false);
		srMsgRcvd.setFirstCounterOnly(CounterDefinitionConstants.SR_MSG_RECEIVED_TOTALS);
		vSeedColumns.addElement(srMsgRcvd);
		
		ColumnDefinition srDlvryRcptRcvd = new ColumnDefinition(COLUMN_NAME_SR_DLVRY_RCPT_RCVD);
		// Delivery receipts are counted from their own counter and are not part of the SMS
		// received total used in the average.
		srDlvryRcptRcvd.setDescription("Total SMS delivery rcpts received by SMPP Receiver");
		srDlvryRcptRcvd.setGroupName("SMPP Receiver/Processor");
		srDlvryRcptRcvd.setColumnTypeCode(COLUMN_TYPE_COUNT);
		srDlvryRcptRcvd.setDebugOnly(false);
		srDlvryRcptRcvd.setFirstCounterOnly(CounterDefinitionConstants.SR_DLVRY_RCPT_RECEIVED_TOTALS);
		vSeedColumns.addElement(srDlvryRcptRcvd);
		
		
		// average = total/number
		ColumnDefinition srMsgProcessAvg = new ColumnDefinition(COLUMN_NAME_SR_MSG_PROCESS_AVERAGE_TIME);
		srMsgProcessAvg.setDescription("Total SMS received by SMPP Receiver");
		srMsgProcessAvg.setGroupName("SMPP Receiver/Processor");
		srMsgProcessAvg.setColumnTypeCode(COLUMN_TYPE_TIME);
		srMsgProcessAvg.setDebugOnly(false);
		// This divides SMS process-time totals by SMS received totals. For example, 900 over 45
		// gives 20.
		srMsgProcessAvg.setFirstCounter(CounterDefinitionConstants.SR_MSG_PROCESS_TIME_TOTALS);
		srMsgProcessAvg.setSecondCounter(CounterDefinitionConstants.SR_MSG_RECEIVED_TOTALS);
		srMsgProcessAvg.setOperatorType(DIVIDE_OPERATION);
		vSeedColumns.addElement(srMsgProcessAvg);
		
		ColumnDefinition srMsgProcessMin= new ColumnDefinition(COLUMN_NAME_SR_MSG_PROCESS_MIN_TIME);
		srMsgProcessMin.setDescription("Total message received by SMPP Receiver");
		srMsgProcessMin.setGroupName("SMPP Receiver/Processor");
		srMsgProcessMin.setColumnTypeCode(COLUMN_TYPE_TIME);
		srMsgProcessMin.setDebugOnly(false);
		// The minimum and maximum process times read their own counters, with no calculation
		// applied.
		srMsgProcessMin.setFirstCounterOnly(CounterDefinitionConstants.SR_MSG_PROCESS_TIME_MIN);
		vSeedColumns.addElement(srMsgProcessMin);
		
		ColumnDefinition srMsgProcessMax= new ColumnDefinition(COLUMN_NAME_SR_MSG_PROCESS_MAX_TIME);
		srMsgProcessMax.setDescription("Total SMS received by SMPP Receiver");
		srMsgProcessMax.setGroupName("SMPP Receiver/Processor");
		srMsgProcessMax.setColumnTypeCode(COLUMN_TYPE_TIME);
		srMsgProcessMax.setDebugOnly(false);
		srMsgProcessMax.setFirstCounterOnly(CounterDefinitionConstants.SR_MSG_PROCESS_TIME_MAX);
		vSeedColumns.addElement(srMsgProcessMax);
		
		ColumnDefinition smppComposerLog = new ColumnDefinition(COLUMN_NAME_PR_SMPP_COMPOSER_LOG);
		// These two Profiler columns are appended after all the SMPP receiver columns, but they
		// carry the same group label as the email Profiler columns.
		smppComposerLog.setDescription("SMS Composer Log Entries Processed");
		smppComposerLog.setGroupName("Profiler");
		smppComposerLog.setColumnTypeCode(COLUMN_TYPE_COUNT);
		smppComposerLog.setDebugOnly(false);
		smppComposerLog.setFirstCounterOnly(CounterDefinitionConstants.PR_ENTRIES_PROCESSED_SMPP_COMPOSER_LOG);
		vSeedColumns.addElement(smppComposerLog);
		
		ColumnDefinition smppReceiverLog = new ColumnDefinition(COLUMN_NAME_PR_SMPP_RECEIVER_LOG);
		smppReceiverLog.setDescription("SMS Receiver Log Entries Processed");
		smppReceiverLog.setGroupName("Profiler");
		smppReceiverLog.setColumnTypeCode(COLUMN_TYPE_COUNT);
		smppReceiverLog.setDebugOnly(false);
		smppReceiverLog.setFirstCounterOnly(CounterDefinitionConstants.PR_ENTRIES_PROCESSED_SMPP_RECEIVER_LOG);
		vSeedColumns.addElement(smppReceiverLog);
		
		// The returned vector is rebuilt on each call, so changes made by a caller are not seen by
		// later callers.
		return vSeedColumns;
	}
	
	
	
	/* ---------- Core Getters/Setters ---------- */
	
	public String getName() {
		// Returns the name given to the constructor or, for a column built without one, the name
		// derived in setFirstCounterOnly.
		return name;
	}
	
	public String getDescription() {
		// Returns an empty string when no description has been set.
		return description;
	}
	
	/**
	 * Like the other setters, this is private, so only code in this class can change a
	 * description.
	 */
	private void setDescription(String description) {
		this.description = description;
	}
	
	public String getGroupName() {
		// Returns null for a column whose group has not been set. Every seed column sets one.
		return groupName;
	}

	private void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public int getColumnTypeCode() {
		// Compare the result against the COLUMN_TYPE_ constants. A value of 0 means the type was
		// never set.
		return columnTypeCode;
	}

	private void setColumnTypeCode(int type) {
		this.columnTypeCode = type;
	}
	
	public boolean isDebugOnly() {
		// True only for the email and SMS retry handle-time columns.
		return debugOnlyInd;
	}

	private void setDebugOnly(boolean debugOnly) {
		this.debugOnlyInd = debugOnly;
	}

	public String getCreatorName1() {
		// Either copied from a CounterDefinition or set from a literal such as "Mail Sender".
		return creatorName1;
	}

	private void setCreatorName1(String name) {
		this.creatorName1 = name;
	}

	public String getTypeName1() {
		return typeName1;
	}

	private void setTypeName1(String type) {
		this.typeName1 = type;
	}

	public String getSubTypeName1() {
		// Returns null for counters named by literals, because those columns never set a subtype.
		return subtypeName1;
	}

	private void setSubTypeName1(String subtype) {
		this.subtypeName1 = subtype;
	}

	public int getAggType1() {
		// Returns 1 for literal-named first counters; otherwise it returns the value copied from
		// the CounterDefinition.
		return aggTypeCode1;
	}

	private void setAggType1(int aggtype) {
		this.aggTypeCode1 = aggtype;
	}

	public String getCreatorName2() {
		// Returns null for every single-counter column, because setFirstCounterOnly clears this
		// field and the other single-counter columns never set it.
		return creatorName2;
	}

	private void setCreatorName2(String name) {
		this.creatorName2 = name;
	}

	public String getTypeName2() {
		return typeName2;
	}

	private void setTypeName2(String type) {
		this.typeName2 = type;
	}

	public String getSubTypeName2() {
		// Returns null both for single-counter columns and for second counters named by literals.
		return subtypeName2;
	}

	private void setSubTypeName2(String subtype) {
		this.subtypeName2 = subtype;
	}

	public int getAggType2() {
		// Returns 0 when the column has no second counter.
		return aggTypeCode2;
	}

	private void setAggType2(int aggtype) {
		this.aggTypeCode2 = aggtype;
	}
	
	public int getOperatorType() {
		// Compare the result against DIVIDE_OPERATION and SUM_OPERATION. A value of 0 means the
		// first counter is used on its own.
		return operatorTypeCode;
	}

	private void setOperatorType(int type) {
		this.operatorTypeCode = type;
	}
	
	/* ---------- Convenience Methods ---------- */

	private void setFirstCounterOnly(CounterDefinition counter) {
		// Copies all four identifying values from the counter; a null counter would throw a
		// NullPointerException at the first getter call.
		this.creatorName1 = counter.getCreatorName();
		this.typeName1 = counter.getTypeName();
		this.subtypeName1 = counter.getSubtypeName();
		this.aggTypeCode1 = counter.getAggType();
		// Clears the second counter so the column ends up with exactly one counter reference,
		// regardless of any values set before this call.
		this.creatorName2 = null;
		this.typeName2 = null;
		this.subtypeName2 = null;
		this.aggTypeCode2 = 0;
		
		// use the counter creator/type name for the column name if no name is provided
		if (this.name == null) {
			// Derives a name only when none was given. For example, creator "Tracker" and type
			// "CLICKS" with subtype "SUCCESS" produce "Tracker/CLICKS/SUCCESS". Java string
			// concatenation turns a null creator or type into the text "null".
			this.name = this.creatorName1 + "/" + this.typeName1;
			// Checking the subtype for null keeps the text "/null" out of the name when the
			// counter has no subtype.
			if (this.subtypeName1 != null) {
				this.name += "/" + this.subtypeName1;
			}
		}
		
	}
	
	private void setFirstCounter(CounterDefinition counter) {
		// Unlike setFirstCounterOnly, this neither clears the second counter nor derives a name,
		// so it is paired with setSecondCounter for two-counter columns.
		this.creatorName1 = counter.getCreatorName();
		this.typeName1 = counter.getTypeName();
		this.subtypeName1 = counter.getSubtypeName();
		this.aggTypeCode1 = counter.getAggType();
	}
	
	private void setSecondCounter(CounterDefinition counter) {
		// Fills the divisor for DIVIDE columns or the second addend for SUM columns, copying all
		// four identifying values from the counter.
		this.creatorName2 = counter.getCreatorName();
		this.typeName2 = counter.getTypeName();
		this.subtypeName2 = counter.getSubtypeName();
		this.aggTypeCode2 = counter.getAggType();
	}
}
