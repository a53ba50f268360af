/*
 * Collects the numeric tab identifiers and page names that the admin screens share, so that pages
 * compare and pass the same values. The int constants number the tabs from 1 to 37, each value
 * used once. The String constants are mostly JSP file names, with a few page class names and one
 * URL carrying a query string. As interface fields they are implicitly public, static and final
 * constants, which Java inlines into the classes that use them, so changing a value needs those
 * classes recompiled.
 */
package com.soltedex.connect.gui.admin2;

/**
 * This interface contains tab constants are jsp name constants that
 * can be used in multiple places.
 */

public interface PageNames
{
    /**
     * The five top-level tabs come first (1 to 5). Sub-tabs after them take the next free number
     * rather than being grouped by parent, so a new tab should take 38 to keep every value
     * distinct.
     */
    public static final int CUST_MAIN_TAB 		= 1;
    public static final int MESSAGE_MAIN_TAB 	= 2;
    public static final int SYSCONFIG_MAIN_TAB 	= 3;
    public static final int SYSMONITOR_MAIN_TAB = 4;
    public static final int USER_MAIN_TAB 	 	= 5;
    public static final int CUST_ATTRIBUTE_TAB 	= 6;
    public static final int CUST_PREFERENCE_TAB 	= 7;
    public static final int CUST_INTEREST_TAB 	= 8;
    public static final int MESSAGE_SENDER_TAB 	= 9;
    public static final int MESSAGE_REPLYHANDLER_TAB 	= 10;
    public static final int MESSAGE_LINKOVERVIEW_TAB 	= 11;
	public static final int SYSCONFIG_SYSPARAMETER_TAB = 12;	
	public static final int SYSCONFIG_SYSDEPLOY_TAB = 13;
	public static final int SYSMONITOR_REALTIME_TAB = 14;
	public static final int SYSMONITOR_SYSREPORT_TAB = 15;
	public static final int SYSMONITOR_DEBUG_TAB =16;
	public static final int SYSMONITOR_ERROR_REPORT_TAB = 17;
	public static final int SYSMONITOR_LOGFILE_VIEWER_TAB = 18;
	public static final int USER_USERS_TAB = 19;
	public static final int USER_GROUPS_TAB = 20;
	public static final int USER_SECURITYPROFILE_TAB = 21;
	public static final int USER_DEPARTMENTS_TAB = 22; 
	public static final int SYSCONFIG_MAILFARM_TAB = 23;
	public static final int MESSAGE_LANGUAGE_TAB = 24; 
	/**
	 * A main tab numbered after many sub-tabs, so a tab's number says nothing about its level;
	 * only the name prefix does.
	 */
	public static final int REPORTSCONFIG_MAIN_TAB = 25;
	public static final int REPORTSCONFIG_DOMAIN_TAB = 26;

	public static final int SYSCONFIG_RECVDOMAIN_TAB = 27; 
							//Receiving Domain option under the Configuratio Folder 
	public static final int SYSCONFIG_WIRELESSSDOMAIN_TAB = 28;
							//Wireless Domain option under the Configuration Folder 
	public static final int SYSCONFIG_SMPPSERVER_TAB = 29;
	/**
	 * These three start with TAB_ instead of an area prefix but share the same numbering,
	 * continuing on from 29.
	 */
	public static final int TAB_SMPP_PROFILE = 30;
	public static final int TAB_SMPP_SERVER_TLV = 31;
	public static final int TAB_SMPP_ADVANCED = 32;
	public static final int SYSCONFIG_JMS_TAB = 33; 
	public static final int SYSCONFIG_PURGE_MANAGERS_TAB = 34; 

	/**
	 * The last three numbers go to message-area tabs; 37 is the highest value in use.
	 */
	public static final int MESSAGE_QUIET_TAB = 35;
	
	public static final int MESSAGE_SENDHANDLER_TAB = 36;

	public static final int MESSAGE_MAILBOX_TAB = 37;
	

    /**
     * From here the values are bare JSP file names with no directory part; most List names have a
     * matching Define name further down for editing one entry.
     */
    public static final String J_MAIN 			= "adminMain.jsp";
    public static final String J_ADMIN_ATTRIBUTE 	= "attributeList.jsp";
    public static final String J_ADMIN_PREFERENCES 	= "preferenceList.jsp";
    public static final String J_ADMIN_INTERESTS 	= "interestList.jsp";
    public static final String J_ADMIN_SENDER 	= "senderList.jsp";
    public static final String J_ADMIN_REPLYHANDLERS 	= "replyHandlerList.jsp";
    public static final String J_ADMIN_MAILBOXES	= "mailboxList.jsp";
    public static final String J_ADMIN_SENDHANDLERS 	= "sendHandlerList.jsp";
    public static final String J_ADMIN_LINKOVERVIEW 	= "linkOverview.jsp";
    /**
     * messageList.jsp is what MessageListPage sets as the previous page when no message is
     * checked. linksList.jsp is the next page for which it stores the checked messages.
     */
    public static final String J_ADMIN_MESSAGELIST	= "messageList.jsp";
    public static final String J_ADMIN_LINKSLIST	= "linksList.jsp";
    public static final String J_ADMIN_EDITLINKOVERVIEW = "editLinkOverview.jsp";

    /**
     * Unlike the entries around them, these four values are class simple names with no .jsp
     * suffix; J_ADMIN_MESSAGELISTPAGE matches the MessageListPage class.
     */
    public static final String J_ADMIN_LINKOVERVIEWPAGE 	= "LinkOverviewPage";
    public static final String J_ADMIN_MESSAGELISTPAGE 	= "MessageListPage";
    public static final String J_ADMIN_LINKSLISTPAGE 	= "LinksListPage";
    public static final String J_ADMIN_EDITLINKOVERVIEWPAGE 	= "EditLinkOverviewPage";

    public static final String J_ADMIN_USER 		= "userList.jsp";
    public static final String J_ADMIN_GROUP 		= "groupList.jsp";
    public static final String J_ADMIN_SECURITYPROFILE 		= "securityProfileList.jsp";

    public static final String J_ADMIN_SYSPARAM = "sysParamList.jsp";
    public static final String J_ADMIN_POSTPARAM = "postParamList.jsp";
    
    public static final String J_ADMIN_DEBUGLIST = "debugSettingList.jsp";
    public static final String J_ADMIN_LOGFILELIST = "logFileViewerList.jsp";

    public static final String J_ATTRIBUTE_EDIT 	= "attributeDefine.jsp";
    public static final String J_INTEREST_EDIT 	= "interestDefine.jsp";
    /**
     * For preferences, PreferenceListPage puts a new object on the navigator as its selection, and
     * PreferenceDefinePage reads it back from there.
     */
    public static final String J_PREFERENCE_EDIT 	= "preferenceDefine.jsp";
    public static final String J_SENDER_EDIT 	= "senderDefine.jsp";
    public static final String J_REPLYHANDLERS_EDIT 	= "replyHandlerDefine.jsp";
    public static final String J_MAILBOX_EDIT 	= "mailboxDefine.jsp";
    public static final String J_MAILBOX_CHAIN_EDIT 	= "mailboxHandlerChainDefine.jsp";
    public static final String J_USER_EDIT		= "userDefine.jsp";
    public static final String J_USER_EDIT_DEPARTMENT = "userDefineDepartmentList.jsp";
    public static final String J_GROUP_EDIT		= "groupDefine.jsp";
    public static final String J_GROUP_IMPORT = "groupImport.jsp";
    public static final String J_SECURITYPROFILE_EDIT	= "securityProfileDefine.jsp";
    public static final String J_PARAMETER_EDIT = "parameterDefine.jsp";


    public static final String J_ERROR_HISTORY = "errorHistoryList.jsp";
    public static final String J_ERROR_DETAILS = "errorHistoryDetails.jsp";
	
	/**
	 * The only value with a query string; in form encoding the + stands for a space, and any
	 * further parameter must be added with & rather than ?.
	 */
	public static final String J_REAL_TIME = "dump.jsp?fetch=components+services";
    public static final String J_DUMP_INTERCEPTOR = "dumpInterceptor.jsp";
    
    public static final String J_SENDHANDLERS_EDIT = "sendHandlerDefine.jsp";
    public static final String J_ADMIN_DEPARTMENT = "departmentList.jsp";
    public static final String J_DEPARTMENT_EDIT  = "departmentDefine.jsp";
    
	public static final String J_MAILFARM_EDIT = "mailfarmDefine.jsp";
	public static final String J_ADMIN_MAILFARM = "mailfarmList.jsp";
	public static final String J_LANGUAGE_EDIT = "languageDefine.jsp";    
	public static final String J_ADMIN_LANGUAGE = "languageList.jsp";
	
	public static final String J_DOMAIN_EDIT = "domainDefine.jsp";    
	public static final String J_ADMIN_DOMAIN = "domainList.jsp";
	public static final String J_RECVDOMAIN_EDIT = "recvdomainDefine.jsp";
	public static final String J_ADMIN_RECVDOMAIN = "recvdomainList.jsp";
	
	public static final String J_ADMIN_WIRELESSDOMAIN = "wirelessDomainList.jsp";
	public static final String J_WIRELESSDOMAIN_EDIT = "wirelessDomainDefine.jsp";
    public static final String J_WIRELESSDOMAIN_IMPORT = "wirelessDomainImport.jsp";

    /**
     * J_SMPP_PROFILE, J_SMPP_SERVER_TLV and J_SMPP_ADVANCED line up by name with the three
     * TAB_SMPP constants.
     */
    public static final String J_SMPP_EDIT = "smppServerDefine.jsp";
    public static final String J_SMPP_LIST = "smppServerList.jsp";
    public static final String J_SMPP_TLV_LIST = "smppTLVList.jsp";
    public static final String J_SMPPTLV_EDIT = "smppTLVDefine.jsp";
    public static final String J_SMPP_PROFILE = "smppProfile.jsp";
    public static final String J_SMPP_SERVER_TLV = "smppServerTLVs.jsp";
    public static final String J_SMPP_ADVANCED = "smppAdvn.jsp";
    public static final String J_SMPPSENDER_DEFINE = "smppSenderDefine.jsp";
    public static final String J_SMPP_SERVER_TLV_VALUE = "smppServerTLVValue.jsp";

	public static final String J_JMS_CF_LIST = "jmsConnectionFactoriesList.jsp";
	public static final String J_JMS_CF_EDIT = "jmsConnectionFactoryDefine.jsp";
	public static final String J_JMS_DEST_EDIT = "jmsDestinationDefine.jsp";
	public static final String J_JMS_DEST_SEND = "jmsDestinationSend.jsp";
	public static final String J_JMS_DEST_SEND_IT = "jmsDestinationSendIt.jsp";
	
	/**
	 * PurgeManagersListPage compares the chosen next page with J_PURGE_MANAGER_EDIT before storing
	 * the selected manager on the navigator.
	 */
	public static final String J_PURGE_MANAGER_LIST = "purgeManagersList.jsp";
	public static final String J_PURGE_MANAGER_EDIT = "purgeManagerDefine.jsp";
	public static final String J_PURGE_SCHEDULE_DEFINE = "purgeScheduleDefine.jsp";

    public static final String J_ADMIN_QUIET_PERIODS = "quietPeriodGlobal.jsp";
    public static final String J_ADMIN_PERIOD_DEFINE = "quietPeriodGlobalDefine.jsp";
    public static final String J_ADMIN_PERIOD_CHOOSE = "quietPeriodChooseGlobal.jsp";
    
}
