/*
 * Writes the rows of one database table, picked by the second test argument, into a text file
 * under a snapshots directory. loadData reads that argument, opens the file in append mode through
 * init_rfout, runs the matching snapshot method, then closes the writer and the transaction
 * manager; checkResult checks nothing and reports success. Each snapshot method gets its table's
 * instance, fetches rows through getRows into the shared rowarray field, and prints a header line
 * followed by the rows' string form. Three tables are read through a DataSelect bound to the
 * user's company id, and the others that fetch rows use a DataSelect built without a where string.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.AttributeValueTable;
import com.soltedex.connect.common.db.AudienceTable;
import com.soltedex.connect.common.db.CampaignDemoGroupTable;
import com.soltedex.connect.common.db.CampaignGroupDetailTable;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ClickHistoryTable;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustEmailTable;
import com.soltedex.connect.common.db.CustPreferencesTable;
import com.soltedex.connect.common.db.CustRecentStatsTable;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.ErrorHistoryTable;
import com.soltedex.connect.common.db.ErrorTable;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.EventInterQueueTable;
import com.soltedex.connect.common.db.EventQueueDetailTable;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.InstanceLogTable;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionApprovalTable;
import com.soltedex.connect.common.db.InteractionGroupDetailTable;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.InterestDetailTable;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.MacroFieldTable;
import com.soltedex.connect.common.db.MessageBodyTable;
import com.soltedex.connect.common.db.MessageItemTable;
import com.soltedex.connect.common.db.MessageParameterTable;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.PreferenceValueTable;
import com.soltedex.connect.common.db.ProfileFunctionTable;
import com.soltedex.connect.common.db.ProfileTable;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.TQFilterValueTable;
import com.soltedex.connect.common.db.TQPrepLogTable;
import com.soltedex.connect.common.db.TQRulesTable;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserPreferencesTable;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.db.XMailerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Snapshot of all tables can be taken using this test Java class
 *
 * <b>All tests do not necessarily have default companyID</b>
 */

public class SnapshotTables extends CRMTest {

  /**
   * The second test argument, used as both the output file name and the table selector. Because it
   * is static, every instance of this class shares one value, and each loadData call overwrites
   * it.
   */
  private static String arg = null;
 
  /**
   * Static writer for the current snapshot file, opened by init_rfout and closed at the end of
   * loadData; it is shared by all instances, like arg.
   */
  private static PrintWriter rfout = null;
  /**
   * Obtained once per instance when the object is built, not otherwise used here, and closed at
   * the end of loadData.
   */
  private TransactionManager tm = Database.getDB().getTransactionManager();
  
  /**
   * Holds the rows from the most recent getRows call; each snapshot method replaces it before
   * printing, so the starting empty VArray is never written.
   */
  private VArray rowarray = new VArray();
  /**
   * Filter text with a single placeholder; the constructor binds it to the company id.
   */
  String where = "company_id = ? ";
  /**
   * Company-scoped select, used only by the conversation, campaign and attribute master snapshots.
   */
  DataSelect ds = new DataSelect(where);
  /**
   * Built with no where string or parameters, and passed to every other table that is read here.
   */
  DataSelect ds1 = new DataSelect();

/**
 * Java runs super(...) first and the field initializers next, so ds already exists when the body
 * below binds its parameter, and tm has already been taken from Database.getDB().
 */
public  SnapshotTables() {
  super("Snapshot Tables");
  // Binds the inherited user's company id to the single ? in where; the parameter is added once
  // per instance, so ds keeps exactly one parameter.
  ds.addParam(user.getCompanyID());
}

/**
 * Opens the output file for the current arg and must run after arg is set, because the file name
 * is built from it.
 */
private void init_rfout() {
  // The directory is relative to the working directory, and so is the "./snapshots/" prefix below,
  // which makes both refer to the same folder; the result of mkdir is not checked.
  File file = new File("snapshots");
  if (!file.exists()) file.mkdir();
  try {
    // Append mode keeps earlier content, and autoflush makes each println reach the file at once.
    // For example, two runs with campaign_master leave two CAMPAIGN_MASTER sections in
    // ./snapshots/campaign_master. The name keeps the argument's exact case, while the dispatch in
    // loadData ignores case.
    rfout = new PrintWriter(new FileOutputStream("./snapshots/" + arg, true), true);
  }
  catch (IOException e) { Errors.println("SnapshotTables: Failed to create file"); }

  // On failure the catch above only logs, so rfout keeps whatever it held before; this branch
  // reports only the case where no writer was ever assigned.
  if (rfout == null) {
    Debug.TE.println("SnapshotTables: NULL rfout");
  }
  
}
/**
 * Validates the arguments, opens the output, writes one table's snapshot, and releases the writer
 * and the transaction manager. It returns BadArgs only when there are too few arguments; every
 * other path returns Success.
 */
public TestResult loadData() {

  //If the number of arguments passed is less the return
  if (vArgs.size()<2) {
    // The table name is read from index 1, so fewer than two arguments means there is no table to
    // pick.
    Errors.println("SnapshotTables: # of args passed is less");
    // The return happens before init_rfout, so a bad call creates no file.
    return TestResult.BadArgs;
  }

  // The cast assumes the second argument is a String; any other type would throw
  // ClassCastException here.
  arg = (String) vArgs.elementAt(1);
  // The file is opened before the name is matched, so an unknown name still creates or touches the
  // file but writes nothing to it.
  init_rfout();
  // Names are compared without regard to case, and the first match wins; if no branch matches,
  // nothing is written and the method still reports success.
  if (arg.equalsIgnoreCase("conversation_master"))
    snapshotConversationMasterTable();
  else if (arg.equalsIgnoreCase("campaign_master"))
    snapshotCampaignMasterTable();
  else if (arg.equalsIgnoreCase("attribute_master"))
    snapshotAttributeMasterTable();
  else if (arg.equalsIgnoreCase("attribute_value_master"))
    snapshotAttributeValueMasterTable();
  else if (arg.equalsIgnoreCase("audience_counts"))
    snapshotAudienceCountsTable();
  else if (arg.equalsIgnoreCase("campaign_demo_group"))
    snapshotCampaignDemoGroupTable();
  else if (arg.equalsIgnoreCase("campaign_group_detail"))
    snapshotCampaignGroupDetailTable();                 
  else if (arg.equalsIgnoreCase("click_history"))
    snapshotClickHistoryTable();
  else if (arg.equalsIgnoreCase("code_master"))
    snapshotCodeMasterTable();
  else if (arg.equalsIgnoreCase("cust_attributes"))
    snapshotCustAttributesTable();
  else if (arg.equalsIgnoreCase("cust_email"))
    snapshotCustEmailTable();
  else if (arg.equalsIgnoreCase("customer_queue"))
    snapshotCustomerQueueTable();
  else if (arg.equalsIgnoreCase("customer_master"))
    snapshotCustomerMasterTable();
  else if (arg.equalsIgnoreCase("cust_preferences"))
    snapshotCustPreferencesTable();
  else if (arg.equalsIgnoreCase("cust_recent_stats"))
    snapshotCustRecentStatsTable();
  else if (arg.equalsIgnoreCase("cust_subscription"))
    snapshotCustSubscriptionTable();
  else if (arg.equalsIgnoreCase("email_client_master"))
    snapshotEmailClientMasterTable();
  else if (arg.equalsIgnoreCase("error_history"))
    snapshotErrorHistoryTable();
  else if (arg.equalsIgnoreCase("error_master"))
    snapshotErrorMasterTable();
  else if (arg.equalsIgnoreCase("event_detail"))
    snapshotEventDetailTable();
  else if (arg.equalsIgnoreCase("event_interaction_queue"))
    snapshotEventInteractionQueueTable();
  else if (arg.equalsIgnoreCase("event_queue_detail"))
    snapshotEventQueueDetailTable();                 
  else if (arg.equalsIgnoreCase("event_queue"))
    snapshotEventQueueTable();                 
  else if (arg.equalsIgnoreCase("event_master"))
    snapshotEventMasterTable();
  else if (arg.equalsIgnoreCase("group_master"))
    snapshotGroupMasterTable();
  else if (arg.equalsIgnoreCase("instance_log"))
    snapshotInstanceLogTable();
  else if (arg.equalsIgnoreCase("instance_queue"))
    snapshotInstanceQueueTable();
  else if (arg.equalsIgnoreCase("interaction_approvals"))
    snapshotInteractionApprovalsTable();
  else if (arg.equalsIgnoreCase("interaction_group_detail"))
    snapshotInteractionGroupDetailTable();
  else if (arg.equalsIgnoreCase("interaction_master"))
    snapshotInteractionMasterTable();
  else if (arg.equalsIgnoreCase("interest_detail"))
    snapshotInterestDetailTable();
  else if (arg.equalsIgnoreCase("interest_master"))
    snapshotInterestMasterTable();
  else if (arg.equalsIgnoreCase("link_master"))
    snapshotLinkMasterTable();
  else if (arg.equalsIgnoreCase("macro_field_master"))
    snapshotMacroFieldMasterTable();
  else if (arg.equalsIgnoreCase("message_bodies"))
    snapshotMessageBodiesTable();
  else if (arg.equalsIgnoreCase("message_items"))
    snapshotMessageItemsTable();
  else if (arg.equalsIgnoreCase("message_parameters"))
    snapshotMessageParametersTable();
  else if (arg.equalsIgnoreCase("message_master"))
    snapshotMessageMasterTable();
  else if (arg.equalsIgnoreCase("preference_master"))
    snapshotPreferenceMasterTable();
  else if (arg.equalsIgnoreCase("preference_value_master"))
    snapshotPreferenceValueMasterTable();
  else if (arg.equalsIgnoreCase("profile_functions"))
    snapshotProfileFunctionsTable();
  else if (arg.equalsIgnoreCase("profile_master"))
    snapshotProfileMasterTable();
  else if (arg.equalsIgnoreCase("reply_handler_master"))
    snapshotReplyHandlerMasterTable();
  else if (arg.equalsIgnoreCase("segment_model_master"))
    snapshotSegmentModelMasterTable();
  else if (arg.equalsIgnoreCase("segment_master"))
    snapshotSegmentMasterTable();
  else if (arg.equalsIgnoreCase("sender_master"))
    snapshotSenderMasterTable();
  else if (arg.equalsIgnoreCase("targeting_query_master"))
    snapshotTargetingQueryMasterTable();
  else if (arg.equalsIgnoreCase("targeting_query_filter"))
    snapshotTargetingQueryFilterTable();
  else if (arg.equalsIgnoreCase("targeting_query_values"))
    snapshotTargetingQueryValuesTable();
  else if (arg.equalsIgnoreCase("targeting_query_rules"))
    snapshotTargetingQueryRulesTable();
  else if (arg.equalsIgnoreCase("tq_prep_log"))
    snapshotTQPrepLogTable();  
  else if (arg.equalsIgnoreCase("user_preferences"))
    snapshotUserPreferencesTable();
  else if (arg.equalsIgnoreCase("user_master"))
    snapshotUserMasterTable();   
  else if (arg.equalsIgnoreCase("x_mailer_master"))
    snapshotXMailerMasterTable();
     
  // Closing flushes and releases the file, so the next loadData call must reopen it through
  // init_rfout.
  rfout.close();
  // The manager was taken in the field initializer, so this instance has no open manager after
  // this line.
  tm.close();  
  // Success only means the chain ran through; an empty result set is still written as a header
  // plus the VArray's string form.
  return TestResult.Success;

}

//
// It is important to note that the the program should run without any error .
//
public TestResult checkResult() {

  // The written snapshot file is the only output, and nothing here compares it against expected
  // data.
  return TestResult.Success;

}

/**
 * Company-scoped: reads through ds, so only rows matching the user's company id are written.
 */
private void snapshotConversationMasterTable() {
  ConversationTable table = ConversationTable.getInstance();
  // getRows receives ds with its one bound parameter; the returned VArray replaces rowarray before
  // printing.
  rowarray = table.getRows(ds);
  rfout.println("CONVERSATION_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Company-scoped like the conversation snapshot, because it reads through ds with the company id
 * bound.
 */
private void snapshotCampaignMasterTable() {
  CampaignTable table = CampaignTable.getInstance();
  rowarray = table.getRows(ds);
  rfout.println("CAMPAIGN_MASTER");
  rfout.println(rowarray.toString());
}
/**
 * The third and last snapshot that reads through the company-scoped ds.
 */
private void snapshotAttributeMasterTable() {
  AttributeTable table = AttributeTable.getInstance();
  rowarray = table.getRows(ds);
  rfout.println("ATTRIBUTE_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * From here on, snapshots pass ds1, which has no company filter set by this class, unlike the
 * attribute master above.
 */
private void snapshotAttributeValueMasterTable() {
  AttributeValueTable table = AttributeValueTable.getInstance();
  // ds1 is passed without any parameter, so what it selects depends on getRows alone.
  rowarray = table.getRows(ds1);
  rfout.println("ATTRIBUTE_VALUE_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Writes the audience counts through ds1 under the AUDIENCE_COUNTS header.
 */
private void snapshotAudienceCountsTable() {
  AudienceTable table = AudienceTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("AUDIENCE_COUNTS");
  rfout.println(rowarray.toString());
}

/**
 * Same fetch-and-print steps as the others, using ds1.
 */
private void snapshotCampaignDemoGroupTable() {
  CampaignDemoGroupTable table = CampaignDemoGroupTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CAMPAIGN_DEMO_GROUP");
  rfout.println(rowarray.toString());
}
  
/**
 * Uses ds1; the output is one header line followed by a single line with rowarray's string form.
 */
private void snapshotCampaignGroupDetailTable() {
  CampaignGroupDetailTable table = CampaignGroupDetailTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CAMPAIGN_GROUP_DETAIL");
  rfout.println(rowarray.toString());
}

/**
 * Reads click history through ds1; large tables produce one long line, because the whole VArray
 * prints in a single println.
 */
private void snapshotClickHistoryTable() {
  ClickHistoryTable table = ClickHistoryTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CLICK_HISTORY");
  rfout.println(rowarray.toString());
}

/**
 * Reads the code master table through ds1.
 */
private void snapshotCodeMasterTable() {
  CodeTable table = CodeTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CODE_MASTER");
  rfout.println(rowarray.toString());
}

private void snapshotCustAttributesTable() {
//We do not have a class called CustAttribute.java
}

/**
 * Reads customer email rows through ds1.
 */
private void snapshotCustEmailTable() {
  CustEmailTable table = CustEmailTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CUST_EMAIL");
  rfout.println(rowarray.toString());
}

/**
 * Reads the customer queue through ds1.
 */
private void snapshotCustomerQueueTable() {
  CustomerQueueTable table = CustomerQueueTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CUSTOMER_QUEUE");
  rfout.println(rowarray.toString());
}

/**
 * Reads the customer master table through ds1, with no company filter applied by this class.
 */
private void snapshotCustomerMasterTable() {
  CustomerTable table = CustomerTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CUSTOMER_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads customer preferences through ds1.
 */
private void snapshotCustPreferencesTable() {
  CustPreferencesTable table = CustPreferencesTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CUST_PREFERENCES");
  rfout.println(rowarray.toString());
}

/**
 * Reads recent customer statistics through ds1.
 */
private void snapshotCustRecentStatsTable() {
  CustRecentStatsTable table = CustRecentStatsTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CUST_RECENT_STATS");
  rfout.println(rowarray.toString());
}

/**
 * Reads customer subscriptions through ds1.
 */
private void snapshotCustSubscriptionTable() {
  CustSubscriptionTable table = CustSubscriptionTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("CUST_SUBSCRIPTION");
  rfout.println(rowarray.toString());
}

/**
 * Reads the email client master table through ds1.
 */
private void snapshotEmailClientMasterTable() {
  EmailClientTable table = EmailClientTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("EMAIL_CLIENT_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads error history through ds1.
 */
private void snapshotErrorHistoryTable() {
  ErrorHistoryTable table = ErrorHistoryTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("ERROR_HISTORY");
  rfout.println(rowarray.toString());
}

/**
 * Reads the error master table through ds1.
 */
private void snapshotErrorMasterTable() {
  ErrorTable table = ErrorTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("ERROR_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads event detail rows through ds1.
 */
private void snapshotEventDetailTable() {
  EventDetailTable table = EventDetailTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("EVENT_DETAIL");
  rfout.println(rowarray.toString());
}
 
/**
 * The argument event_interaction_queue maps to EventInterQueueTable, so the argument name and the
 * class name differ.
 */
private void snapshotEventInteractionQueueTable() {
  EventInterQueueTable table = EventInterQueueTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("EVENT_INTERACTION_QUEUE");
  rfout.println(rowarray.toString());
}
/**
 * Reads event queue detail rows through ds1.
 */
private void snapshotEventQueueDetailTable() {
  EventQueueDetailTable table = EventQueueDetailTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("EVENT_QUEUE_DETAIL");
  rfout.println(rowarray.toString());
}

/**
 * Reads the event queue through ds1.
 */
private void snapshotEventQueueTable() {
  EventQueueTable table = EventQueueTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("EVENT_QUEUE");
  rfout.println(rowarray.toString());
}

/**
 * Reads the event master table through ds1.
 */
private void snapshotEventMasterTable() {
  EventTable table = EventTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("EVENT_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads the group master table through ds1.
 */
private void snapshotGroupMasterTable() {
  GroupTable table = GroupTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("GROUP_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads the instance log through ds1.
 */
private void snapshotInstanceLogTable() {
  InstanceLogTable table = InstanceLogTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("INSTANCE_LOG");
  rfout.println(rowarray.toString());
}

/**
 * Reads the instance queue through ds1.
 */
private void snapshotInstanceQueueTable() {
  InstanceQueueTable table = InstanceQueueTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("INSTANCE_QUEUE");
  rfout.println(rowarray.toString());
}

/**
 * The argument interaction_approvals maps to InteractionApprovalTable.
 */
private void snapshotInteractionApprovalsTable() {
  InteractionApprovalTable table = InteractionApprovalTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("INTERACTION_APPROVALS");
  rfout.println(rowarray.toString());
}

/**
 * Reads interaction group detail rows through ds1.
 */
private void snapshotInteractionGroupDetailTable() {
  InteractionGroupDetailTable table = InteractionGroupDetailTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("INTERACTION_GROUP_DETAIL");
  rfout.println(rowarray.toString());
}

/**
 * Reads the interaction master table through ds1.
 */
private void snapshotInteractionMasterTable() {
  InteractionTable table = InteractionTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("INTERACTION_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads interest detail rows through ds1.
 */
private void snapshotInterestDetailTable() {
  InterestDetailTable table = InterestDetailTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("INTEREST_DETAIL");
  rfout.println(rowarray.toString());
}

/**
 * Reads the interest master table through ds1.
 */
private void snapshotInterestMasterTable() {
  InterestTable table = InterestTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("INTEREST_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads the link master table through ds1.
 */
private void snapshotLinkMasterTable() {
  LinkTable table = LinkTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("LINK_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads the macro field master table through ds1.
 */
private void snapshotMacroFieldMasterTable() {
  MacroFieldTable table = MacroFieldTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("MACRO_FIELD_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * The argument message_bodies maps to MessageBodyTable.
 */
private void snapshotMessageBodiesTable() {
  MessageBodyTable table = MessageBodyTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("MESSAGE_BODIES");
  rfout.println(rowarray.toString());
}

/**
 * The argument message_items maps to MessageItemTable.
 */
private void snapshotMessageItemsTable() {
  MessageItemTable table = MessageItemTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("MESSAGE_ITEMS");
  rfout.println(rowarray.toString());
}

/**
 * The argument message_parameters maps to MessageParameterTable, which is written under its own
 * header line.
 */
private void snapshotMessageParametersTable() {
  MessageParameterTable table = MessageParameterTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("MESSAGE_PARAMTERS");
  rfout.println(rowarray.toString());
}

/**
 * Reads the message master table through ds1.
 */
private void snapshotMessageMasterTable() {
  MessageTable table = MessageTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("MESSAGE_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads the preference master table through ds1.
 */
private void snapshotPreferenceMasterTable() {
  PreferenceTable table = PreferenceTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("PREFERENCE_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads preference values through ds1.
 */
private void snapshotPreferenceValueMasterTable() {
  PreferenceValueTable table = PreferenceValueTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("PREFERENCE_VALUE_MASTER");
  rfout.println(rowarray.toString());
}
  
/**
 * The argument profile_functions maps to ProfileFunctionTable.
 */
private void snapshotProfileFunctionsTable() {
  ProfileFunctionTable table = ProfileFunctionTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("PROFILE_FUNCTIONS");
  rfout.println(rowarray.toString());
}

/**
 * Reads the profile master table through ds1.
 */
private void snapshotProfileMasterTable() {
  ProfileTable table = ProfileTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("PROFILE_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads the reply handler master table through ds1.
 */
private void snapshotReplyHandlerMasterTable() {
  ReplyHandlerTable table = ReplyHandlerTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("REPLY_HANDLER_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads the segment model master table through ds1.
 */
private void snapshotSegmentModelMasterTable() {
  SegmentModelTable table = SegmentModelTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("SEGMENT_MODEL_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * Reads the segment master table through ds1.
 */
private void snapshotSegmentMasterTable() {
  SegmentTable table = SegmentTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("SEGMENT_MASTER");
  rfout.println(rowarray.toString());
}
  
/**
 * Reads the sender master table through ds1.
 */
private void snapshotSenderMasterTable() {
  SenderTable table = SenderTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("SENDER_MASTER");
  rfout.println(rowarray.toString());
}
  
private void snapshotSystemParametersTable() {
  SystemParametersTable table = SystemParametersTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("SYSTEM_PARAMETERS");
  rfout.println(rowarray.toString());
}

/**
 * Reads the targeting query master table through ds1.
 */
private void snapshotTargetingQueryMasterTable() {
  TargetingQueryTable table = TargetingQueryTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("TARGETING_QUERY_MASTER");
  rfout.println(rowarray.toString());
}

/**
 * The argument targeting_query_filter maps to TQFilterTable.
 */
private void snapshotTargetingQueryFilterTable() {
  TQFilterTable table = TQFilterTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("TARGETING_QUERY_FILTER");
  rfout.println(rowarray.toString());
}

/**
 * The argument targeting_query_values maps to TQFilterValueTable.
 */
private void snapshotTargetingQueryValuesTable() {
  TQFilterValueTable table = TQFilterValueTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("TARGETING_QUERY_VALUES");
  rfout.println(rowarray.toString());
}

/**
 * The argument targeting_query_rules maps to TQRulesTable.
 */
private void snapshotTargetingQueryRulesTable() {
  TQRulesTable table = TQRulesTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("TARGETING_QUERY_RULES");
  rfout.println(rowarray.toString());
}

/**
 * The argument tq_prep_log maps to TQPrepLogTable.
 */
private void snapshotTQPrepLogTable() {
  TQPrepLogTable table = TQPrepLogTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("TQ_PREP_LOG");
  rfout.println(rowarray.toString());
}
 
/**
 * Reads user preferences through ds1.
 */
private void snapshotUserPreferencesTable() {
  UserPreferencesTable table = UserPreferencesTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("USER_PREFERENCES");
  rfout.println(rowarray.toString());
}
  
/**
 * Reads the user master table through ds1, with no company filter applied by this class.
 */
private void snapshotUserMasterTable() {
  UserTable table = UserTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("USER_MASTER");
  rfout.println(rowarray.toString());
}
/**
 * The last table in the dispatch chain in loadData; it reads the x-mailer master table through
 * ds1.
 */
private void snapshotXMailerMasterTable() {
  XMailerTable table = XMailerTable.getInstance();
  rowarray = table.getRows(ds1);
  rfout.println("X_MAILER_MASTER");
  rfout.println(rowarray.toString());
}


}
