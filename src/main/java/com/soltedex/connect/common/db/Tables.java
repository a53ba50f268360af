/*
 * Holds the physical table names of the database as string constants, one per table, so data
 * classes and their SQL refer to each table through a single definition. TargetingQueryTable, for
 * one, passes TARGETING_QUERIES to its parent constructor. The class has no state and no behaviour
 * beyond these constants. Each value is a compile-time constant, so Java copies it into every
 * class that reads it. After changing a value, all dependent classes must be recompiled, or they
 * keep the old name.
 */
package com.soltedex.connect.common.db;

public final class Tables
{
	/**
	 * The private constructor stops instances from being made, leaving the class as a namespace
	 * for the constants.
	 */
	private Tables() {}
	
	/**
	 * Most entity tables end in _MASTER while the constant drops that suffix, as here with
	 * COMPANIES for COMPANY_MASTER.
	 */
	public static final String COMPANIES="COMPANY_MASTER";
	public static final String CONVERSATIONS = "CONVERSATION_MASTER";
	public static final String CAMPAIGNS="CAMPAIGN_MASTER";
	/**
	 * Constant names and table names do not always match word for word, so look up the string here
	 * rather than deriving it from the constant name. Here the plural CAMPAIGN_DEMO_GROUPS maps to
	 * the singular CAMPAIGN_DEMO_GROUP.
	 */
	public static final String CAMPAIGN_DEMO_GROUPS = "CAMPAIGN_DEMO_GROUP";
	public static final String QUIET_PERIODS="QUIET_PERIOD";
	public static final String PURGE_SCHEDULE = "PURGE_SCHEDULE";
	public static final String INTERACTIONS = "INTERACTION_MASTER";
	public static final String INTERACTION_APPROVALS = "INTERACTION_APPROVALS";
	/**
	 * INTERACTION_GROUPS maps to INTERACTION_GROUP_DETAIL, a name the constant does not hint at.
	 */
	public static final String INTERACTION_GROUPS = "INTERACTION_GROUP_DETAIL";
	public static final String EVENTS="EVENT_MASTER";
	public static final String EVENT_DETAIL="EVENT_DETAIL";
	public static final String EVENT_QUEUE = "EVENT_QUEUE";
	public static final String EVENT_QUEUE_DETAIL = "EVENT_QUEUE_DETAIL";
	public static final String EVENT_INTERACTION_QUEUE = "EVENT_INTERACTION_QUEUE";
	public static final String EVENT_QUEUE_XML = "EVENT_QUEUE_XML";
	public static final String XML_MESSAGE = "XML_MESSAGE";
	public static final String EVENT_QUEUE_ATTACHMENT = "EVENT_QUEUE_ATTACHMENT";

	public static final String SEGMENT_MODELS="SEGMENT_MODEL_MASTER";
	public static final String SEGMENTS="SEGMENT_MASTER";
	/**
	 * TargetingQueryTable reads this as the table behind every TargetingQueryRow. The TQ_
	 * constants below use a short prefix, while their tables spell out TARGETING_QUERY.
	 */
	public static final String TARGETING_QUERIES="TARGETING_QUERY_MASTER";
	public static final String TQ_FILTERS="TARGETING_QUERY_FILTER";
	public static final String TQ_VALUES="TARGETING_QUERY_VALUES";
	public static final String TQ_RULES="TARGETING_QUERY_RULES";
	/**
	 * AUDIENCE names the AUDIENCE_COUNTS table, not a table called AUDIENCE.
	 */
	public static final String AUDIENCE="AUDIENCE_COUNTS";
	
	public static final String MESSAGES="MESSAGE_MASTER";
	public static final String MESSAGE_BODIES="MESSAGE_BODIES";
	public static final String MESSAGE_ATTACHMENTS="MESSAGE_ATTACHMENTS";
	public static final String MESSAGE_ITEMS="MESSAGE_ITEMS";
	public static final String MESSAGE_PARAMETERS="MESSAGE_PARAMETERS";
	
	public static final String SENDERS="SENDER_MASTER";
	public static final String EMAIL_CLIENTS="EMAIL_CLIENT_MASTER";
	public static final String REPLY_HANDLERS="REPLY_HANDLER_MASTER";
	public static final String MAILBOXES="MAILBOX_MASTER";
	/**
	 * Here and in CLUSTER_TO_SEND_HANDLERS, the table name joins REPLYHANDLER and SENDHANDLER
	 * without an underscore, unlike the constant names.
	 */
	public static final String MAILBOX_REPLY_HANDLERS="MAILBOX_REPLYHANDLER";
	public static final String ATTACHMENT_PARAMETERS = "ATTACHMENT_PARAMETERS";
	public static final String SEND_HANDLERS="SEND_HANDLER_MASTER";
	public static final String CLUSTER_TO_SEND_HANDLERS="CLUSTER_TO_SENDHANDLER";
	
	public static final String LINKS="LINK_MASTER";
	public static final String INTERESTS="INTEREST_MASTER";
	public static final String INTEREST_DETAILS="INTEREST_DETAIL";
	
	public static final String CUSTOMERS="CUSTOMER_MASTER";
	public static final String ATTRIBUTES="ATTRIBUTE_MASTER";
	public static final String ATTRIBUTE_VALUES="ATTRIBUTE_VALUE_MASTER";
	public static final String PREFERENCES="PREFERENCE_MASTER";
	public static final String PREFERENCE_VALUES="PREFERENCE_VALUE_MASTER";
	public static final String CUST_ATTRIBUTES="CUST_ATTRIBUTES";
	public static final String CUST_ATTRIBUTES_HISTORY="CUST_ATTRIBUTES_HISTORY";
	public static final String CUST_PREFERENCES="CUST_PREFERENCES";
	public static final String CUST_EMAIL="CUST_EMAIL";
	/**
	 * The constant is plural but the table is CUST_SUBSCRIPTION, singular.
	 */
	public static final String CUST_SUBSCRIPTIONS="CUST_SUBSCRIPTION";
	public static final String CUST_RECENT_STATS="CUST_RECENT_STATS";
	public static final String CUST_INTEREST_STATS="CUST_INTEREST_STATS";
	public static final String CUST_WEEK_STATS="CUST_WEEK_STATS";
	public static final String CUST_MONTH_STATS="CUST_MONTH_STATS";
	
	public static final String INSTANCE_QUEUE="INSTANCE_QUEUE";
	public static final String CUSTOMER_QUEUE="CUSTOMER_QUEUE";
	public static final String INSTANCE_LOG="INSTANCE_LOG";

	public static final String USERS="USER_MASTER";
	public static final String USER_PREFERENCES="USER_PREFERENCES";
	public static final String PROFILES="PROFILE_MASTER";
	public static final String FUNCTIONS="FUNCTION_MASTER";
	public static final String PROFILE_FUNCTIONS="PROFILE_FUNCTIONS";
	public static final String GROUPS="GROUP_MASTER";
	/**
	 * DASHBOARDS and DASHBOARD_ELEMENTS carry a USER_ prefix in the table name that the constants
	 * omit.
	 */
	public static final String DASHBOARDS="USER_DASHBOARD_MASTER";
	public static final String DASHBOARD_ELEMENTS="USER_DASHBOARD_ELEMENT";
	
	public static final String SYSTEM_SYNC="SYSTEM_SYNC";
	public static final String ERRORS="ERROR_MASTER";
	public static final String CODES="CODE_MASTER";
	public static final String SYSTEM_PARAMETERS = "SYSTEM_PARAMETERS";
	public static final String MACRO_FIELDS = "MACRO_FIELD_MASTER";
	public static final String X_MAILER = "X_MAILER_MASTER";

	public static final String CLICK_HISTORY = "CLICK_HISTORY";
	public static final String STORAGE_HISTORY = "STORAGE_HISTORY";
	public static final String ERROR_HISTORY = "ERROR_HISTORY";
	public static final String REPLY_HISTORY = "REPLY_HISTORY";
	public static final String CONVERSION_HISTORY = "CONVERSION_HISTORY";
	public static final String CONVERSION_INTERESTS = "CONVERSION_INTERESTS";
	 	
	public static final String DEPLOYMENTS = "DEPLOYMENT_MASTER";
	public static final String COMPONENTS = "COMPONENT_MASTER";
	public static final String SERVICES = "SERVICE_MASTER";
	public static final String NODES = "NODE_MASTER";
	public static final String NODE_VMS = "NODE_VMS";
	public static final String VM_COMPONENTS = "VM_COMPONENTS";
	
	/**
	 * This is for the instance tracker summarization
	 */
	public static final String INSTANCE_AGG = "MSG_TRACK_SEG_AGG";
	/**
	 * The INSTANCE_AGG constant just above names MSG_TRACK_SEG_AGG, so its table name shares
	 * nothing with the constant name. This constant and the next keep the constant and table names
	 * identical.
	 */
	public static final String MSG_DEMO_SEG_AGG = "MSG_DEMO_SEG_AGG";
	public static final String MSG_SEG_LINK_DEMO_AGG = "MSG_SEG_LINK_DEMO_AGG";
	
	public static final String DOMAIN_DAY_AGG = "DOMAIN_DAY_AGG";
	
	public static final String TEST_HARNESS = "TEST_HARNESS_MASTER";
	
	public static final String PURGE_HISTORY = "PURGE_HISTORY";

	public static final String COUNTER_MASTER = "COUNTER_MASTER";
	public static final String COUNTER_HISTORY = "COUNTER_HISTORY";
	
	public static final String SYSREPORT_MASTER = "SYSREPORT_MASTER";
	public static final String SYSREPORT_COLUMN_MASTER = "SYSREPORT_COLUMN_MASTER";
	public static final String SYSREPORT_DISPLAY_COLUMNS = "SYSREPORT_DISPLAY_COLUMNS";
	
	public static final String MESSAGE_HISTORY = "MESSAGE_HISTORY";
	public static final String MESSAGE_HISTORY_CONTENT = "MESSAGE_HISTORY_CONTENT";
	
	public static final String CUSTOMER_HISTORY_V = "CUSTOMER_HISTORY_V";
	public static final String SYSPARAM_UPDATE = "SYSPARAM_UPDATE";
	
	public static final String DUAL = "DUAL";

	/**
	 * Department tables
	 */
	public static final String DEPARTMENTS = "DEPARTMENT_MASTER";
	public static final String DEPARTMENT_DETAIL = "DEPARTMENT_DETAIL";
	
	public static final String MAILFARM = "MAILFARM_MASTER";
	
	/**
	 * Language
	 */
	public static final String LANGUAGE = "LANGUAGE_MASTER";

	/**
	 * Domain
	 */
	public static final String DOMAIN = "DOMAIN_MASTER";
	/**
	 * RECVDOMAIN abbreviates the constant name, while the table is spelled RECEIVER_DOMAIN_MASTER.
	 */
	public static final String RECVDOMAIN = "RECEIVER_DOMAIN_MASTER";
	public static final String REFERRAL_HISTORY = "REFERRAL_HISTORY";
		
	/*
	 * SMPP Tables
	 */
	public static final String SMPP_SERVER = "SMPP_SERVER_MASTER";
	/**
	 * SMPP_TLV maps to SMPP_TLV_MASTER, while SMPP_SERVER_TLV a few lines below has no MASTER
	 * suffix. Check which table is meant before using either.
	 */
	public static final String SMPP_TLV = "SMPP_TLV_MASTER";
	
	public static final String DATA_UPDATE_VERSION = "DATA_UPDATE_VERSION";
	public static final String SMPP_SENDER_MASTER = "SMPP_SENDER_MASTER";
	public static final String SMPP_SERVER_TLV ="SMPP_SERVER_TLV";

	
	public static final String UNSUBSCRIPTION_HISTORY = "UNSUBSCRIPTION_HISTORY";
	/**
	 * The constant says UNSUBSCRIPTION but the table is UNSUBSCRIBE_DEVICE_HISTORY. The line above
	 * keeps both spellings the same.
	 */
	public static final String UNSUBSCRIPTION_DEVICE_HISTORY = "UNSUBSCRIBE_DEVICE_HISTORY";
	
	public static final String JMS_CONNECTION_FACTORY = "JMS_CONNECTION_FACTORY";
	public static final String JMS_DESTINATION = "JMS_DESTINATION";
	public static final String JMS_DESTINATION_MAPPING = "JMS_DESTINATION_MAPPING";
	
	public static final String REPORTS = "REPORT_MASTER";
	public static final String REPORT_OPTIONS = "REPORT_OPTIONS";
	public static final String REPORT_PARAMETER = "REPORT_PARAMETER";
}
