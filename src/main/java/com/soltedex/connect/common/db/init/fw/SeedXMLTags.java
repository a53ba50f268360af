/*
 * Element names that the initialisation code compares, with exact, case-sensitive equals, against
 * node names in setup and seed XML documents. Constants come in blocks: first the element for one
 * record kind (Report, Code, User and so on), then the names of its child elements. Many child
 * names, such as Name, Description and Company-ID, repeat across blocks. A child's meaning
 * therefore comes only from its parent node, so readers walk each record's own children, as Setup
 * does.
 */
package com.soltedex.connect.common.db.init.fw;

public class SeedXMLTags {

	/**
	 * Display-Column block; its Column-Name child has the same text as TAG_CODE_COL_NAME and
	 * TAG_ATTRIBUTE_COL_NAME, so only the parent element tells which record it belongs to.
	 */
	public static final String TAG_DISPLAY_COLUMN = "Display-Column";
	public static final String TAG_REPORT_NAME = "Report-Name";
	public static final String TAG_COLUMN_NAME = "Column-Name";
	public static final String TAG_DISPLAY_COLUMN_NAME = "Display-Column-Name";
	public static final String TAG_DISPLAY_COLUMN_DEFAULT_IND = "Default-Indicator";
	
	/**
	 * Same string as TAG_ATTRIBUTE_DISPLAY_CODE, so the two constants match the same nodes
	 * wherever they are compared.
	 */
	public static final String TAG_DISPLAY_CODE = "Display-Code";
	public static final String TAG_SPLICE_CODE = "Splice-Code";

	public static final String TAG_REPORT = "Report";
	/**
	 * Name and Description recur in later blocks, so a document-wide search by tag name would
	 * gather all of them; look these up only among one record node's children.
	 */
	public static final String TAG_NAME = "Name";
	public static final String TAG_DESC = "Description";
	public static final String TAG_REPORT_LOCKED = "Locked";
	/**
	 * The element text is Default-Interval; the string itself fixes no unit.
	 */
	public static final String TAG_DEFAULT_INTERVAL_MINUTES = "Default-Interval";
	public static final String TAG_DEFAULT_DATE_RANGE = "Default-Date-Range";

	public static final String TAG_COLUMN = "Column";
	public static final String TAG_GROUP_NAME = "Group-Name";
	public static final String TAG_COLUMN_TYPE = "Column-Type"; 

	public static final String TAG_DEBUG_IND = "Debug-Indicator";
	public static final String TAG_OPERATOR_TYPE = "Operator-Type";
	/**
	 * Each numbered group (Creator, Type, Subtype, Aggregate-Type-Code) differs only by its
	 * trailing 1 or 2, and both groups are separate element names.
	 */
	public static final String TAG_CREATOR_NAME_1 = "Creator-Name1";
	public static final String TAG_TYPE_NAME_1 = "Type-Name1";
	public static final String TAG_SUBTYPE_NAME_1 = "Subtype-Name1";
	public static final String TAG_AGG_TYPE_CODE_1 = "Aggregate-Type-Code1";
	public static final String TAG_CREATOR_NAME_2 = "Creator-Name2";
	public static final String TAG_TYPE_NAME_2 = "Type-Name2";
	public static final String TAG_SUBTYPE_NAME_2 = "Subtype-Name2";
	public static final String TAG_AGG_TYPE_CODE_2 = "Aggregate-Type-Code2";


	// Constants used by the Setup parser
	public static final String TAG_BUSINESS_TYPE = "Business-Type";
	/**
	 * Setup finds Business-Type elements anywhere in the document, reads this child for the name,
	 * and builds one table-object entry from each Table-Object child, whose Name and Location
	 * children follow.
	 */
	public static final String TAG_BUSINESS_TYPE_NAME = "Business-Type-Name";
	public static final String TAG_TABLE_OBJECT = "Table-Object";
	public static final String TAG_TABLE_OBJECT_NAME = "Name";
	/**
	 * A Table-Object may hold several Location children; Setup keeps them all in document order.
	 */
	public static final String TAG_TABLE_OBJECT_LOCATION = "Location";

	/**
	 * System-Parameter block; its Name, Description and Value children share text with other
	 * blocks.
	 */
	public static final String TAG_SYS_PARAM = "System-Parameter";
	public static final String TAG_SYSPARAM_CLASS_NAME = "Class-Name";
	public static final String TAG_SYSPARAM_NAME = "Name";
	public static final String TAG_SYSPARAM_DESC = "Description";
	public static final String TAG_SYSPARAM_VALUE = "Value";
	public static final String TAG_SYSPARAM_CAT_CODE = "Category-Code";
	public static final String TAG_SYSPARAM_USAGE_FREQ_CODE = "Usage-Frequency-Code";
	public static final String TAG_SYSPARAM_TYPE_CODE = "Type-Code";
	public static final String TAG_SYSPARAM_LABEL = "Label";
	
	public static final String TAG_ERROR = "Error";
	/**
	 * The constant maps to the Description element, not to Name, so matching goes by the string
	 * value.
	 */
	public static final String TAG_ERROR_NAME = "Description";
	public static final String TAG_ERROR_ID = "ID";
	public static final String TAG_ERROR_SEV = "Severity";
	
	public static final String TAG_CODE = "Code";
	public static final String TAG_CODE_NAME = "Name";
	public static final String TAG_CODE_TABLE_NAME = "Table-Name";
	public static final String TAG_CODE_COL_NAME = "Column-Name";
	public static final String TAG_CODE_DESC = "Description";
	public static final String TAG_CODE_VALUE = "Value";
	
	public static final String TAG_ATTRIBUTE = "Attribute";
	public static final String TAG_ATTRIBUTE_COL_NAME = "Column-Name";
	public static final String TAG_ATTRIBUTE_NAME = "Name";
	public static final String TAG_ATTRIBUTE_BOUNDED = "Bounded";
	public static final String TAG_ATTRIBUTE_DATA_TYPE = "Data-Type";
	public static final String TAG_ATTRIBUTE_DISPLAY_CODE = "Display-Code";
	public static final String TAG_ATTRIBUTE_STATUS_CODE = "Status-Code";
	public static final String TAG_ATTRIBUTE_DESCRIPTION = "Description";
	/**
	 * The Ext-Table element and its three Ext-Table-… children are distinct names, while
	 * Ext-Cust-Join-Field drops the Table part.
	 */
	public static final String TAG_ATTRIBUTE_EXT_TABLE = "Ext-Table";
	public static final String TAG_ATTRIBUTE_EXT_TABLE_VALUE_FIELD = "Ext-Table-Value-Field";
	public static final String TAG_ATTRIBUTE_EXT_TABLE_JOIN_FIELD = "Ext-Table-Join-Field";
	public static final String TAG_ATTRIBUTE_EXT_CUST_JOIN_FIELD = "Ext-Cust-Join-Field";
	public static final String TAG_ATTRIBUTE_EXT_TABLE_ATTR_FIELD = "Ext-Table-Attr-Field";
	
	/**
	 * Attribute-Value is its own record element; its Value child has the same text as
	 * TAG_CODE_VALUE and TAG_SYSPARAM_VALUE.
	 */
	public static final String TAG_ATTRIBUTE_VALUE = "Attribute-Value";
	public static final String TAG_ATTRIBUTE_VALUE_VAL = "Value";
	public static final String TAG_ATTRIBUTE_VALUE_ORDER = "Order";
	
	public static final String TAG_EMAIL_CLIENT = "Email-Client";
	public static final String TAG_EMAIL_CLIENT_ID = "Email-Client-ID";
	public static final String TAG_EMAIL_CLIENT_NAME = "Name";
	public static final String TAG_EMAIL_CLIENT_CONTENT_TYPE = "Content-Type-Code";
	/**
	 * Domain is also the TAG_DOMAIN record element, so a search for Domain from the document root
	 * matches both this child and every Domain record.
	 */
	public static final String TAG_EMAIL_CLIENT_DOMAIN = "Domain";
	public static final String TAG_EMAIL_CLIENT_MPA_SUPPORT = "MPA-Support";
	
	public static final String TAG_X_MAILER = "X-Mailer";
	public static final String TAG_X_MAILER_NAME = "Name";
	/**
	 * Same text as TAG_EMAIL_CLIENT_ID.
	 */
	public static final String TAG_X_MAILER_EMAIL_CLIENT_ID = "Email-Client-ID";
	public static final String TAG_X_MAILER_STATUS_CODE = "Status-Code";
	
	public static final String TAG_DEPARTMENT = "Department";
	public static final String TAG_DEPARTMENT_ID = "Department-ID";	
	public static final String TAG_DEPARTMENT_NAME = "Name";
	public static final String TAG_DEPARTMENT_COMPANY_ID = "Company-ID";
	
	public static final String TAG_DOMAIN = "Domain";
	public static final String TAG_DOMAIN_ID = "Domain-ID";	
	public static final String TAG_DOMAIN_NAME = "Name";
	public static final String TAG_DOMAIN_DISPLAY_IND = "Display-Ind";
	public static final String TAG_DOMAIN_COMPANY_ID = "Company-ID";
	
	/**
	 * SmppTLV children carry the SmppTLV- prefix, except Company-ID, which also appears in the
	 * Department, Domain, JasperReport, Company and User blocks.
	 */
	public static final String TAG_SMPP_TLV = "SmppTLV";
	public static final String TAG_TLV_ID = "SmppTLV-ID";	
	public static final String TAG_TLV_NAME = "SmppTLV-Name";
	public static final String TAG_TLV_TYPE = "SmppTLV-Type";
	public static final String TAG_TLV_MIN_LEN = "SmppTLV-Min-Len";
	public static final String TAG_TLV_MAX_LEN = "SmppTLV-Max-Len";
	public static final String TAG_TLV_EDITABLE = "SmppTLV-Editable";
	public static final String TAG_TLV_USEDIN_SUBMITPDU = "SmppTLV-SubmitPDU";
	public static final String TAG_TLV_COMPANY_ID = "Company-ID";
	
	public static final String TAG_JASPER_REPORT = "JasperReport";
	public static final String TAG_JR_ID = "JasperReport-ID";	
	public static final String TAG_JR_NAME = "Name";
	public static final String TAG_JR_DESCRIPTION = "Description";
	public static final String TAG_JR_COMPANY_ID = "Company-ID";
	public static final String TAG_JR_ORDER_NO = "Order-No";
	public static final String TAG_JR_SHOW_IN_MENU = "Show-In-Menu";
	public static final String TAG_JR_REPORT_CONTENT_FILE = "Report-Content-File";
	
	public static final String TAG_COMPANY = "Company";
	public static final String TAG_COMPANY_ID = "Company-ID";
	public static final String TAG_COMPANY_NAME = "Name";
	
	public static final String TAG_USER = "User";
	public static final String TAG_USER_ID = "User-ID";
	public static final String TAG_USER_LOGIN = "Login";
	public static final String TAG_USER_PASSWORD = "Password";
	public static final String TAG_USER_COMPANY_ID = "Company-ID";
	/**
	 * Same text as TAG_DEPARTMENT_ID, the Department record's identifier element.
	 */
	public static final String TAG_USER_DEPARTMENT_ID = "Department-ID";
}
