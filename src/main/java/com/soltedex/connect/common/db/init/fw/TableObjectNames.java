/*
 * Names of the table object kinds as plain strings. Setup matches a requested name against the
 * setup file's Table-Object Name text with exact, case-sensitive equals.
 */
package com.soltedex.connect.common.db.init.fw;

public final class TableObjectNames {
	public static final String COUNTER_TO_NAME = "Counter";
	public static final String COLUMN_TO_NAME = "Column";
	public static final String REPORT_TO_NAME = "Report";
	/**
	 * Written with a space, so it differs from the Display-Column element name in SeedXMLTags and
	 * cannot stand in for it.
	 */
	public static final String DISPLAY_COLUMN_TO_NAME = "Display Column";
	public static final String SYS_PARAM_TO_NAME = "System Parameter";
	public static final String ERROR_TO_NAME = "Error";
	public static final String CODE_TO_NAME = "Code";
	public static final String ATTRIBUTE_TO_NAME = "Attribute";
	public static final String ATTRIBUTE_VALUE_TO_NAME = "Attribute Value";
	public static final String EMAIL_CLIENT_TO_NAME = "Email Client";
	/**
	 * No hyphen, unlike the X-Mailer element name.
	 */
	public static final String X_MAILER_TO_NAME = "XMailer";
	public static final String DEPARTMENT_TO_NAME = "Department";
	public static final String DOMAIN_TO_NAME = "Domain";
	public static final String SMPPTLV_TO_NAME = "SmppTLV";
	public static final String JASPER_REPORT_TO_NAME = "JasperReport";
	public static final String COMPANY_TO_NAME = "Company";
	public static final String USER_TO_NAME = "User";
}
