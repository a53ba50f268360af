package com.solritra.common.logging;

/**
 * The types of the errors that the engine escalates. The error seed data names these constants,
 * and the error type is the ID of its row in the error table.
 * Types are numbered by severity: below 1000 diagnostic, the 1000s warnings, the 2000s errors and
 * the 3000s critical errors.
 */
public final class ErrorTypes
{
	// Diagnostic
	public static final int TRACKER_IO_FAILURE = 1;
	/**
	 * A type's value is the ID of its row in the error table, so a value must not change once
	 * seeded, and a new type's number alone decides its default severity.
	 */
	public static final int EVENT_WITHOUT_LISTENER = 2;
	public static final int INVALID_ALIASED_URL = 3;
	public static final int VM_KILL_FAILURE = 12;

	// Warnings
	public static final int DB_CONNECTION_FAILURE = 1003;
	public static final int ALIASED_LINK_NOT_FOUND = 1007;
	public static final int MAIL_SEND_FAILURE = 1010;
	public static final int CONTENT_FAILURE = 1017;
	public static final int DYNAMIC_CONTENT_MISSING = 1018;
	public static final int LOG_ENTRY_FAILURE = 1021;
	public static final int REPLY_HANDLER_FAILURE = 1022;
	public static final int TQ_TRANSIENT_FAILURES = 1028;
	public static final int SIGNING_KEY_FAILURE = 1029;
	public static final int SMPP_SEND_FAILURE = 1030;
	public static final int SMPP_CONNECTION_FAILURE = 1031;
	public static final int SMPP_RECEIVER_BIND_FAILURE = 1032;
	public static final int SMPP_CONNECTION_MANAGER_MISSING = 1033;
	public static final int SMPP_UNACKED_REQUESTS = 1034;
	public static final int EVENT_REQUEST_REJECTED = 1035;

	// Errors
	public static final int ALIASED_LINK_CACHE_FAILURE = 2002;
	public static final int HANDLER_CLASS_FAILURE = 2003;
	public static final int INSTANCE_FAILURE = 2005;
	public static final int STORAGE_FAILURE = 2007;
	public static final int MAIL_RECEIVE_FAILURE = 2013;
	public static final int INVALID_XSL_CONTENT = 2015;
	public static final int MIME_ENCODING_FAILURE = 2017;
	public static final int DB_TIME_MISMATCH = 2020;
	public static final int DB_VERSION_MISMATCH = 2021;
	public static final int ALIASED_LINK_CACHE_NOT_READY = 2022;
	public static final int TQ_FAILURES = 2023;
	public static final int SMPP_RECEIVE_FAILURE = 2024;
	public static final int DOMAIN_CONFIG_NOT_READY = 2025;

	// Critical
	public static final int JDBC_DRIVER_NOT_FOUND = 3001;
	public static final int DB_UNIQUE_KEY_VIOLATION = 3002;
	public static final int DB_INVALID_SQL = 3003;
	public static final int DB_UNEXPECTED_ERROR = 3004;
	public static final int INTERNAL_INCONSISTENCY = 3005;
	public static final int UNEXPECTED_EXCEPTION = 3006;
	public static final int DB_CONSTRAINT_VIOLATION = 3008;
	public static final int SYSPARAM_MISSING = 3011;
	public static final int SYSPARAM_INVALID = 3012;
	public static final int DB_LOGIN_FAILURE = 3014;
	public static final int MONITOR_BUSY = 3017;
	public static final int SOCKET_ACCEPT_FAILURE = 3018;
	public static final int COMPONENT_START_FAILURE = 3020;
	public static final int VM_START_FAILURE = 3021;
	public static final int SEND_HANDLER_MISSING = 3022;
	public static final int CONTENT_FAILURES_EXCEEDED = 3026;
	public static final int FORWARD_STORAGE_FAILURE = 3027;
	public static final int DB_FAILURES_EXCEEDED = 3028;
	public static final int REPLY_HANDLERS_MISSING = 3030;
	public static final int REPLY_HANDLER_CLASS_FAILURE = 3031;
	public static final int ATTACHMENT_FILE_FAILURE = 3035;
	public static final int NO_IP_ADDRESS = 3036;
	public static final int EVENT_QUEUE_FULL = 3037;

	private ErrorTypes()
	{
	}

	/**
	 * @param type an error type
	 * @return the severity of the type, from the range its number lies in
	 */
	static int getDefaultSeverity(int type)
	{
		// The ranges are tested from the highest down, so every type from 3000 up is critical,
		// including types above 3999, and every type below 1000, negative ones too, is diagnostic.
		// For example, 2013 gives ERROR and 1035 gives WARNING.
		if (type >= 3000)
		{
			return Severity.CRITICAL;
		}
		if (type >= 2000)
		{
			return Severity.ERROR;
		}
		if (type >= 1000)
		{
			return Severity.WARNING;
		}
		return Severity.DIAGNOSTIC;
	}
}
