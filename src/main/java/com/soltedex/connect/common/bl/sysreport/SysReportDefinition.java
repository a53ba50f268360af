/*
 * Builds, in memory, the fixed set of system reports used as seed data: eighteen SysReport
 * objects, each holding an ordered list of display columns. One SysReportColumnList, fetched at
 * the start, supplies every base column, which is looked up by its name as written here. Each base
 * column is wrapped in a new SysReportDisplayColumn that belongs to one report and carries its own
 * label. Reports go into the returned VArray in the order they are built, and columns go into each
 * report in the order they are added, so reordering a block changes what callers receive.
 * getSeedReports keeps nothing between calls and builds fresh objects each time.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;

/**
 * Contains definition for various system reports.
 */
public class SysReportDefinition extends CRMObject {
	/**
	 *  Builds up a default set of reports to be created in database.
	 *	@return VArray	Array of reports
	 */
	public static VArray getSeedReports() {
		// Holds the finished reports in the order of the addElement calls below, eighteen in all,
		// so index 0 is the tracker report and the last element is the SMPP receiver performance
		// report. The column list fetched on the next line is the one source for every lookup in
		// the method.
		VArray	vSysReports = new VArray();

		// Get the list of report columns
		SysReportColumnList sysReportColumnList = SysReportColumn.getSysReportColumnList();

		// Tracker report
		SysReport sr = new SysReport("Tracker Report");
		// Each display column is created with the report it belongs to and a base column found by
		// name in the shared list. The report must therefore exist before its columns are built.
		// The name passed here must match the list's entry as written, and what an unmatched name
		// yields is decided by getSysReportColumnByName, not by this method.
		SysReportDisplayColumn sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Read Detected"));
		// setName gives the column its label inside this report, separate from the lookup key.
		// Here the label "How many reads detected" replaces the key "Read Detected".
		sysReportDisplayColumn.setName("How many reads detected");
		// Appending fixes the column's position. This tracker report ends up with six columns in
		// the order added: read detections first, failed conversions last.
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// The variable now points to a brand-new object, so the column already appended above
		// keeps its own owner and label. Every later block relies on this same reuse of the one
		// variable.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("HTML Detected"));
		sysReportDisplayColumn.setName("How many HTML detected");
		// Same create, label, append sequence. If a column is built but the append is left out, it
		// never reaches the report's list.
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Invalid URL"));
		sysReportDisplayColumn.setName("How many clicks on invalid URL");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Click Throughs"));
		sysReportDisplayColumn.setName("How many redirects");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Conversion Success"));
		sysReportDisplayColumn.setName("Successful conversions");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// The paired success and failure conversion columns sit next to each other at the end of
		// this report.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Conversion Failure"));
		sysReportDisplayColumn.setName("Failed conversions");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// The tracker report becomes element 0. Pointing sr at a new report next leaves this one
		// untouched inside the array.
		vSysReports.addElement(sr);

		// Profiler report
		sr = new SysReport("Profiler Report");
		// The profiler report collects five log columns using the same three-step pattern for each
		// column.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Composer Log"));
		sysReportDisplayColumn.setName("Email Composer Log Entries Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Composer Log"));
		sysReportDisplayColumn.setName("SMS Composer Log Entries Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Receiver Log"));
		sysReportDisplayColumn.setName("Receiver Log Entries Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Tracker Log"));
		sysReportDisplayColumn.setName("Tracker Log Entries Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Conversion Log"));
		sysReportDisplayColumn.setName("Conversion Log Entries Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Profiler report is element 1.
		vSysReports.addElement(sr);


		// Event Targeting
		sr = new SysReport("Event Targeting");
		// Four columns for event targeting, in this order: throughput, then minimum, maximum and
		// average time.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Event Prep Throughput"));
		sysReportDisplayColumn.setName("Number of single customer events targeted");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Event Prep Minimum Time"));
		sysReportDisplayColumn.setName("Fastest time to target single customer event");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Event Prep Maximum Time"));
		sysReportDisplayColumn.setName("Slowest time to target single customer event");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Event Prep Average Time"));
		sysReportDisplayColumn.setName("Average time to target single customer event");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Event targeting report is element 2.
		vSysReports.addElement(sr);

		// Event Send Statistics
		sr = new SysReport("Event Send Throughput/Timing");
		// The send report interleaves email and SMS base columns in pairs, always email first. The
		// pairs are throughput, failure, minimum time, maximum time and average time, giving ten
		// columns.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Event Send Throughput"));
		sysReportDisplayColumn.setName("Number of emails triggered by single-customer events which succeeded delivery");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Event Send Throughput"));
		sysReportDisplayColumn.setName("Number of sms triggered by single-customer events which succeeded delivery");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Event Send Failure"));
		sysReportDisplayColumn.setName("Number of emails triggered by single-customer events which failed delivery");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Event Send Failure"));
		sysReportDisplayColumn.setName("Number of sms triggered by single-customer events which failed delivery");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// The timing columns start here. Each email/SMS pair keeps the same order as the count
		// columns above.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Event Send Minimum Time"));
		sysReportDisplayColumn.setName("Fastest time to deliver email triggered by single-customer event");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Event Send Minimum Time"));
		sysReportDisplayColumn.setName("Fastest time to deliver sms triggered by single-customer event");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Event Send Maximum Time"));
		sysReportDisplayColumn.setName("Slowest time to deliver message triggered by single-customer event");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Event Send Maximum Time"));
		sysReportDisplayColumn.setName("Slowest time to deliver sms triggered by single-customer event");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Event Send Average Time"));
		sysReportDisplayColumn.setName("Average time to deliver messages triggered by single-customer events");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Event Send Average Time"));
		sysReportDisplayColumn.setName("Average time to deliver sms triggered by single-customer events");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Element 3, and at ten columns the largest report built here.
		vSysReports.addElement(sr);

    // Email Receiver Class Counters
    sr = new SysReport("Mail Receiver/Processor Counters");
    // "Email Persistent Bounce" and "Email Temporary Bounce" are looked up again by two later
    // reports. Each use gets its own display column with a label of its own, so editing one
    // report's column leaves the others alone.
    sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Persistent Bounce"));
    sysReportDisplayColumn.setName("Number of persistent bounces");
    sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
    sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Temporary Bounce"));
    sysReportDisplayColumn.setName("Number of temporary bounces");
    sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
    sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Unsubscribe"));
    sysReportDisplayColumn.setName("Number of unsubscribe messages");
    sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Redirected Reply"));
		sysReportDisplayColumn.setName("Number of redirected reply message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Mail receiver counters, four columns, is element 4.
		vSysReports.addElement(sr);

		// Mail Sender Success Ratio
		sr = new SysReport("Mail Sender - First attempt send success ratio");
		// Eight of the eighteen reports call setDescription: this one, the next two mail sender
		// reports, both splice reports, the SMPP debug report and the two SMS status reports. The
		// rest are built without a description.
		sr.setDescription("Message send success ratio for first attempt");
		// A one-column report whose label equals its lookup key. The mail sender and SMPP blocks
		// keep this key-equals-label pattern throughout.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email First Attempt Send Success Ratio"));
		sysReportDisplayColumn.setName("Email First Attempt Send Success Ratio");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// First-attempt ratio report is element 5.
		vSysReports.addElement(sr);

		// Mail Sender Message Send Status report
		sr = new SysReport("Mail Sender - Messages sent/undeliverable/bounced");
		// Four base columns: sent, undeliverable, persistent bounce and temporary bounce. The
		// combined SMS/Mail report further down contains all four of these plus three SMS columns,
		// making seven.
		sr.setDescription("Messages sent/undeliverable/bounced");
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Emails Sent Successfully"));
		sysReportDisplayColumn.setName("Emails Sent Successfully");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Labels here repeat the lookup keys, so renaming a base column in the list means changing
		// both the key and, if wanted, the label.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Undeliverable Emails"));
		sysReportDisplayColumn.setName("Undeliverable Emails");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Persistent Bounce"));
		sysReportDisplayColumn.setName("Email Persistent Bounce");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Temporary Bounce"));
		sysReportDisplayColumn.setName("Email Temporary Bounce");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Mail sender status report is element 6.
		vSysReports.addElement(sr);

		// Mail Sender Debug Statistics
		sr = new SysReport("Mail Sender - Debug");
		// The debug report first repeats the first-attempt ratio column from the one-column report
		// above. It then adds the retry ratio, handled counts and handle times, six columns in
		// all.
		sr.setDescription("Detailed report for Mail Sender");
		// This is a second display column on the same lookup name, owned by this report.
		// Relabelling or moving it does not change the one in the first-attempt report.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email First Attempt Send Success Ratio"));
		sysReportDisplayColumn.setName("Email First Attempt Send Success Ratio");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Retry Send Success Ratio"));
		sysReportDisplayColumn.setName("Email Retry Send Success Ratio");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email First Attempt Messages Handled"));
		sysReportDisplayColumn.setName("Email First Attempt Messages Handled");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Retry Emails Handled"));
		sysReportDisplayColumn.setName("Retry Emails Handled");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("First Attempt Emails Handle Time"));
		sysReportDisplayColumn.setName("First Attempt Emails Handle Time");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Retry Emails Handle Time"));
		sysReportDisplayColumn.setName("Retry Emails Handle Time");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Mail sender debug report is element 7.
		vSysReports.addElement(sr);


		// Mail Receiver Performance Report
		sr = new SysReport("Mail Receiver Performance Report");
		// Order is a received count followed by average, minimum and maximum processing time.
		// Average comes first here, unlike the event targeting block, where it comes last.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Received"));
		sysReportDisplayColumn.setName("Message Mail Receiver Received/Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email process Average Time"));
		sysReportDisplayColumn.setName("Average process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email process Minimum Time"));
		sysReportDisplayColumn.setName("Minimum process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email process Maximum Time"));
		sysReportDisplayColumn.setName("Maximum process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Mail receiver performance report is element 8.
		vSysReports.addElement(sr);


		// Event Listener Performance Report
		sr = new SysReport("Event Listener Performance Report");
		// Same four-column shape as the mail receiver report. The three timing labels are word for
		// word the same as there; only the base columns and the owning report differ.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Event Message received"));
		sysReportDisplayColumn.setName("Event Listener Message Received/Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Event Message process Average Time"));
		sysReportDisplayColumn.setName("Average process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Event Message process Minimum Time"));
		sysReportDisplayColumn.setName("Minimum process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Event Message process Maximum Time"));
		sysReportDisplayColumn.setName("Maximum process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
        	// Event listener report is element 9.
        	vSysReports.addElement(sr);

		// JMS Event Listener Performance Report
		sr = new SysReport("JMS Event Listener Performance Report");
		// Same count-then-average-minimum-maximum shape. These labels carry a "JMS" prefix, which
		// sets them apart from the event listener labels above.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("JMS Event Messages received"));
		sysReportDisplayColumn.setName("JMS Event Listener Message Received/Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("JMS Event Message Average Processing Time"));
		sysReportDisplayColumn.setName("JMS Average process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("JMS Event Message Minimum Processing Time"));
		sysReportDisplayColumn.setName("JMS Minimum process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("JMS Event Message Maximum Processing Time"));
		sysReportDisplayColumn.setName("JMS Maximum process time for each message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// JMS report is element 10.
		vSysReports.addElement(sr);

		// This report and the next each hold a single column with a splice type set, and both get
		// the same description text. They reuse base columns the tracker report already shows,
		// "Click Throughs" and "Conversion Success", under new labels.
		sr = new SysReport("Tracker Redirections");
		sr.setDescription("Splice Version");
		// A separate display column on "Click Throughs". Its label and splice type apply only
		// inside this report, not to the tracker report's column.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Click Throughs"));
		sysReportDisplayColumn.setName("Redirections");
		// The splice type is set on the display column before it is appended. Both splice reports
		// pass the same value, 12, so changing one without the other makes them diverge.
		sysReportDisplayColumn.setSpliceType(12);
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Tracker redirections report is element 11.
		vSysReports.addElement(sr);


		// Same shape as the report above: one column, the same description and the same splice
		// value.
		sr = new SysReport("Conversation Success");
		sr.setDescription("Splice Version");
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Conversion Success"));
		sysReportDisplayColumn.setName("Conversion Success");
		sysReportDisplayColumn.setSpliceType(12);
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Element 12, and the last report before the SMS-specific group.
		vSysReports.addElement(sr);

		// Start SMS Specific Reports

		// Smpp Sender Debug Statistics
		sr = new SysReport("Smpp Sender - Debug");
		// SMS counterpart of the mail sender debug report, with six columns in the matching order.
		// The order is first-attempt ratio, retry ratio, first-attempt handled, retry handled,
		// first-attempt handle time, retry handle time.
		sr.setDescription("Detailed report for Smpp Sender");
		// Lookup keys here use "SMS" where the mail block uses "Email". The word order also
		// differs in places, so each key must be copied exactly rather than derived from its email
		// twin.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS First Attempt Send Success Ratio"));
		sysReportDisplayColumn.setName("SMS First Attempt Send Success Ratio");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Retry Send Success Ratio"));
		sysReportDisplayColumn.setName("SMS Retry Send Success Ratio");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("First Attempt SMS Handled"));
		sysReportDisplayColumn.setName("First Attempt SMS Handled");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Retry SMS Messages Handled"));
		sysReportDisplayColumn.setName("Retry SMS Messages Handled");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("First Attempt SMS Messages Handle Time"));
		sysReportDisplayColumn.setName("First Attempt SMS Messages Handle Time");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Retry SMS Messages Handle Time"));
		sysReportDisplayColumn.setName("Retry SMS Messages Handle Time");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// SMPP sender debug report is element 13.
		vSysReports.addElement(sr);

		// Mail and SMS Sender Message Send Status report
		sr = new SysReport("SMS/Mail Sender - Messages sent/undeliverable/bounced");
		// Combined report with seven columns. It lists email then SMS for sent and for
		// undeliverable, then email persistent, email temporary and SMS persistent bounce. No SMS
		// temporary bounce column is included.
		sr.setDescription("Messages sent/undeliverable/bounced");
		// Columns from the mail-only status report are rebuilt here as new display columns rather
		// than shared, so this report's list holds objects of its own.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Emails Sent Successfully"));
		sysReportDisplayColumn.setName("Emails Sent Successfully");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Messages Sent Successfully"));
		sysReportDisplayColumn.setName("SMS Messages Sent Successfully");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Undeliverable Emails"));
		sysReportDisplayColumn.setName("Undeliverable Emails");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Undeliverable SMS"));
		sysReportDisplayColumn.setName("Undeliverable SMS");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Persistent Bounce"));
		sysReportDisplayColumn.setName("Email Persistent Bounce");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Email Temporary Bounce"));
		sysReportDisplayColumn.setName("Email Temporary Bounce");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Persistent Bounce"));
		sysReportDisplayColumn.setName("SMS Persistent Bounce");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Combined SMS/Mail status report is element 14.
		vSysReports.addElement(sr);

		// Sms Sender Message Send Status report
		sr = new SysReport("SMS Sender - SMS sent/undeliverable/bounced");
		// Three SMS columns, exactly the SMS half of the combined report above, in the same
		// relative order.
		sr.setDescription("SMS sent/undeliverable/bounced");
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Messages Sent Successfully"));
		sysReportDisplayColumn.setName("SMS Messages Sent Successfully");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("Undeliverable SMS"));
		sysReportDisplayColumn.setName("Undeliverable SMS");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Persistent Bounce"));
		sysReportDisplayColumn.setName("SMS Persistent Bounce");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// SMS status report is element 15.
		vSysReports.addElement(sr);

		// SMS Receiver Class Counters
		sr = new SysReport("SMS Receiver/Processor Counters");
		// This is the third report to look up "SMS Persistent Bounce". Each of the three uses is a
		// separate display column with its own label.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Persistent Bounce"));
		sysReportDisplayColumn.setName("Number of SMS persistent bounces");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Unsubscribe"));
		sysReportDisplayColumn.setName("Number of unsubscribe SMS");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Redirected reply"));
		sysReportDisplayColumn.setName("Number of redirected SMS message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// SMS receiver counters, three columns, is element 16.
		vSysReports.addElement(sr);

		// Smpp Receiver Performance Report
		sr = new SysReport("SMPP Receiver Performance Report");
		// Same received-count, average, minimum, maximum shape as the mail receiver performance
		// report, four columns. The labels add "SMS" to tell the timings apart.
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS Received"));
		sysReportDisplayColumn.setName("Message SMPP Receiver Received/Processed");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS process Average Time"));
		sysReportDisplayColumn.setName("Average process time for each SMS message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS process Minimum Time"));
		sysReportDisplayColumn.setName("Minimum process time for each SMS message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		sysReportDisplayColumn = new SysReportDisplayColumn(sr, sysReportColumnList.getSysReportColumnByName("SMS process Maximum Time"));
		sysReportDisplayColumn.setName("Maximum process time for each SMS message");
		sr.getSysReportDisplayColumnList().addObjectToList(sysReportDisplayColumn);
		// Element 17 and the last. The array now holds eighteen reports carrying seventy-seven
		// display columns between them.
		vSysReports.addElement(sr);

		// End SMS Specific Reports

		return	vSysReports;
	}
}
