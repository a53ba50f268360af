/*
 * Runs a background thread that waits five minutes, then loops forever. Each pass updates the GMT
 * offset parameter. When the RunSystemMonitor parameter is on, the pass also runs the SystemState
 * checks, builds an HTML status report and emails it. The report holds a version and host header,
 * any failure report, realtime figures from getRealtime and the campaign table from
 * getCampaignReport. Failed passes in a row are counted inside the thread and move the level from
 * success to degraded to failure, which sets the subject smiley, the SystemManager status and the
 * recipients chosen in sendEmail.
 */
package com.soltedex.connect.server.sysmon;

import com.solritra.common.dump.DumpRow;
import com.solritra.common.dump.DumpTable;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.activity.ConversationViewMaster;
import com.soltedex.connect.common.bl.realtime.CampaignActivity;
import com.soltedex.connect.common.bl.realtime.CustomerAnalytics;
import com.soltedex.connect.common.bl.realtime.CustomerResponse;
import com.soltedex.connect.common.bl.realtime.HostCustomerResponsesList;
import com.soltedex.connect.common.bl.realtime.HostMessagesSentList;
import com.soltedex.connect.common.bl.realtime.LogAnalysis;
import com.soltedex.connect.common.bl.realtime.RealtimeViewer;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.GroupingResult;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.lib.Version;
import com.soltedex.connect.common.sysparam.dbm.GMToffset;
import com.soltedex.connect.common.sysparam.sys.CheckIntervalMinutes;
import com.soltedex.connect.common.sysparam.sys.EmailAddressesDegraded;
import com.soltedex.connect.common.sysparam.sys.EmailAddressesFailure;
import com.soltedex.connect.common.sysparam.sys.EmailAddressesSuccess;
import com.soltedex.connect.common.sysparam.sys.RunSystemMonitor;
import com.soltedex.connect.common.sysparam.sys.SuccesiveTryFailure;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.service.ReliableEmailAgent;

import java.util.Calendar;
import java.util.Date;

/*
 * Interacts with emailer agent
 */
public class SystemMonitor {

	/**
	 * Report levels passed from the daemon to sendEmail; they are only compared against these
	 * constants, so the values just need to differ.
	 */
	private static final int SUCCESS_MAIL = 401;
	private static final int DEGRADED_MAIL = 402;
	private static final int FAILURE_MAIL = 403;

	private static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Set once by start, whose assertion stops a second call from creating another daemon.
	 */
	private static SystemMonitor instance = null;

	/**
	 * An inner (non-static) thread, so its loop can call this monitor's report builders directly.
	 */
	private SystemMonitorDaemon systemMonitorDaemon = new SystemMonitorDaemon();

	public static void start()
	{
		Debug.kcassert(instance == null);
		instance = new SystemMonitor();
		instance.systemMonitorDaemon.start();
	}
	
	
	class SystemMonitorDaemon extends CRMThread {

		public SystemMonitorDaemon(){

		}

		public void execute(){
			updateCurrentService("System Monitor Daemon");
			Debug.HS.println("System Monitor started...");
			// Waits five minutes before the first pass, so no report is built right at startup.
			Util.sleepMs(5 * 60 * 1000);

			// number of successive failed checks, kept across iterations
			int triesCount = 0;

			while (true) {
				String gmtOffsetString = null;
				//getting the GMT offset value
				Calendar cal = Calendar.getInstance();
				cal.setTime( CRMTime.getCurrentDate() );
				// The zone plus daylight-saving offset in milliseconds is negated and turned into
				// minutes. For UTC+2 (7,200,000 ms) the string is "-120", for UTC-5 it is "+300",
				// and zero gives "0".
				int milliSecondOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
				if(milliSecondOffset<0){
					gmtOffsetString = "+"+(-milliSecondOffset/(60*1000));
				}else{
					gmtOffsetString = ""+(-milliSecondOffset/(60*1000));
				}
				// The parameter is written only when it changes, and this runs on every pass, so a
				// daylight-saving switch is picked up even while the monitor itself is turned off.
				if(!gmtOffsetString.equals(GMToffset.getInstance().getString())){
					GMToffset.getInstance().setString(gmtOffsetString);
					Debug.QA.println("GMT offset has been set to " + gmtOffsetString);
				}
				if(RunSystemMonitor.getInstance().getBoolean()){
					// Sets a good status first; the code below replaces it once the outcome of
					// this pass is known.
					SystemManager.updateSystemManagerStatus(":-)");
					
					SystemState state = new SystemState();
	
					// for tracking if the system is in scheduled flushing.
					boolean isFlushing = false;
	
					StringBuffer sb = new StringBuffer();
					sb.append("<html>");
					sb.append(NEW_LINE);
					sb.append("<body>");
					sb.append(NEW_LINE);
					sb.append("<pre>");
					sb.append(NEW_LINE);
					sb.append("Version: " + Version.version).append(NEW_LINE);
					sb.append("Machine: " + Util.getLocalHostName()).append(NEW_LINE);
					sb.append(NEW_LINE);
					if (SystemSync.isFlushing()){
						sb.append("Note: The system is currently flushing...\n\n");
						isFlushing = true;
					}
	
					int fSuccess = SUCCESS_MAIL;
					int failure = SuccesiveTryFailure.getInstance().getInt();
						
					// While flushing, the checks are skipped and triesCount keeps its value, so a
					// flush neither adds to nor clears the failure streak.
					if(!isFlushing){
						if (!state.checkProgress()){
		
							triesCount ++;
							fSuccess = DEGRADED_MAIL;
							// With a SuccesiveTryFailure threshold of 3, the first two failed
							// passes in a row send degraded mail and the third and later send
							// failure mail. A threshold of 1 or less makes the first failure a
							// failure mail.
							if (triesCount >= failure) {
								fSuccess = FAILURE_MAIL;
							}
							// Appended before the closing pre tag, so the report's tabs and
							// newlines keep their layout in the HTML body.
							sb.append(state.getFailureReport()).append("\n\n");
		
						}else{
							// One passing round clears the streak, so the level rises only on
							// failures in a row.
							triesCount = 0;
						}
					}
	
					sb.append("</pre>");
					sb.append(getRealtime());
					sb.append("<B>Breakdown of Campaign/Instance status:</B>");
					sb.append(getCampaignReport());
					sb.append("</body>");
					sb.append("</html>");
	
	
					String subject = "CT status report (" + Util.getLocalHostName() + ")";
	
					if(!isFlushing){
						if (fSuccess == SUCCESS_MAIL){
							subject = ":-)  " + subject;
							SystemManager.updateSystemManagerStatus(":-)");
						}else if (fSuccess == DEGRADED_MAIL){
							subject = ":-|  " + subject;
							SystemManager.updateSystemManagerStatus(":-|");
		
						}else if (fSuccess == FAILURE_MAIL){
							subject = ":-(  " + subject;
							SystemManager.updateSystemManagerStatus(":-(");
						}else{
							Debug.kcassert(false, "Invalid state: " + fSuccess);
						}
					}else{
						// During a flush the subject and status show degraded, but fSuccess is
						// still SUCCESS_MAIL, so the mail goes to the success recipients.
						subject = ":-|  " + subject;
						SystemManager.updateSystemManagerStatus(":-|");
					}
	
					sendEmail(subject, sb.toString(), fSuccess);
				}
				// Sleeps the configured interval after every pass, including disabled ones, so
				// switching the monitor back on takes effect within one interval.
				Util.sleepMs(60*1000 * CheckIntervalMinutes.getInstance().getMinutes());
			}
		}
	}
	
	/**
	 * Builds the HTML realtime section from one RealtimeViewer snapshot: daily campaign counts,
	 * 15-minute throughput estimates, per-channel send totals, daily customer responses and the
	 * log analysis table.
	 */
	private String getRealtime(){
		StringBuffer sb = new StringBuffer();
			
		// Campaign Activity
		RealtimeViewer realtimeViewer = new RealtimeViewer();
		realtimeViewer.retrieveRealtime(); //this will get the latest data.
		CampaignActivity campaignActivity = realtimeViewer.getCampaignActivity();
			sb.append("<B>Campaign Activity Summary for the Day:</B>");
			sb.append("<br>");
			sb.append("Messages sent successfully: " + campaignActivity.getMessagesDeliveredSuccessfullyToday());
			sb.append("<br>");
			sb.append("Messages bounced: " + campaignActivity.getMessagesBouncedToday());
			sb.append("<br>");
			
			sb.append("<br>");
			sb.append("<B>Campaign Activity Performance for Past 15 Minutes (estimate):</B>");
			sb.append("<br>");
			sb.append("Customer Targeting Rate: " + getStringForDouble(campaignActivity.getCustomersTargettedThruput()) + " messages/hr");
			sb.append("<br>");
			sb.append("Email Creation Rate: " + getStringForDouble(campaignActivity.getEmailsCreatedThruput()) + " emails/hr");
			sb.append("<br>");
			sb.append("SMS Creation Rate: " + getStringForDouble(campaignActivity.getSMSCreatedThruput()) + " sms/hr");
			sb.append("<br>");
			sb.append("Event Processing Rate: " + getStringForDouble(campaignActivity.getEventsProcessedThruput()) + " messages/hr");
			sb.append("<br>");
			
			// Per-channel send totals are looked up by the keys "Email" and "Sms". Success rates
			// are fractions scaled by 100 and then truncated, so 0.987 shows as 98%.
			HostMessagesSentList hostMessagesSentList = campaignActivity.getHostSentList().get("Email");
			sb.append("Emails were sent at a cumulative rate of: " + getStringForDouble(hostMessagesSentList.getTotalMessagesSentThruput()) + " emails/hour (success rate: " + getStringForDouble(hostMessagesSentList.getTotalSuccessRate()*100) + "%)");
			sb.append("<br>");
			HostMessagesSentList hostSMSSentList = campaignActivity.getHostSentList().get("Sms");
			sb.append("SMS were sent at a cumulative rate of: " + getStringForDouble(hostSMSSentList.getTotalMessagesSentThruput()) + " sms/hour (success rate: " + getStringForDouble(hostSMSSentList.getTotalSuccessRate()*100) + "%)");
			sb.append("<br>");
		
		
		// Customer Responses
		CustomerResponse customerResponse = realtimeViewer.getCustomerResponse();
			sb.append("<br>");
			sb.append("<B>Customer Responses for the Day:</B>");
			sb.append("<br>");
			sb.append("Email Unsubscribe requests: " + customerResponse.getUnsubscribeRequestsToday());
			sb.append("<br>");
			sb.append("Email Redirections: " + customerResponse.getRedirectionsToday());
			sb.append("<br>");

			sb.append("SMS Unsubscribe requests: " + customerResponse.getUnsubscribeSMSRequestsToday());
			sb.append("<br>");
			sb.append("SMS Redirections: " + customerResponse.getSMSRedirectionsToday());
			sb.append("<br>");

			sb.append("Email Click Requests: " + customerResponse.getClickRequestsToday());
			sb.append("<br>");
			sb.append("Email Conversions: " + customerResponse.getConversionsToday());
			sb.append("<br>");
			sb.append("Email Read Detections: " + customerResponse.getReadDetectedToday());
			sb.append("<br>");
			sb.append("Email HTML Detections: " + customerResponse.getHTMLDetectedToday());
			sb.append("<br>");
			
			HostCustomerResponsesList hostCustomerResponsesList = customerResponse.getHostCustomerResponsesList();
			sb.append("A total of " + hostCustomerResponsesList.getTotalCustomerRequests() + " customer email requests were processed");
			sb.append("<br>");
		
		
		// Customer Analytics
		sb.append("<br>");
		CustomerAnalytics customerAnalytics = realtimeViewer.getCustomerAnalytics();
		sb.append("<B>Customer Analytics for the Day:</B>");
		sb.append(getLogAnalysisReport(customerAnalytics));
		sb.append("<br>");
		
		return sb.toString();
	}
	
	/**
	 * One row per log type plus a total row, whose rate column is left blank. Estimates are
	 * divided by 1000 through getStringForDouble to fill the seconds column.
	 */
	private String getLogAnalysisReport(CustomerAnalytics customerAnalytics){
		String[] header = {"Log Types", "Process Rate (entries/hr)", "Entries Remaining", "Estimate Complete Time (seconds)"};
		DumpTable dumpTable = new DumpTable(header);
		
		dumpTable.addRow(getLogAnalysisDump(customerAnalytics.getMessageSendingLog(), "Message Sending Log"));
		dumpTable.addRow(getLogAnalysisDump(customerAnalytics.getSmppSendingLog(), "SMS Sending Log"));
		dumpTable.addRow(getLogAnalysisDump(customerAnalytics.getLinkRequestLog(), "Link Request Log"));
		dumpTable.addRow(getLogAnalysisDump(customerAnalytics.getEmailReplyLog(), "Email Reply Log"));
		dumpTable.addRow(getLogAnalysisDump(customerAnalytics.getSmppReplyLog(), "SMS Reply Log"));
		dumpTable.addRow(getLogAnalysisDump(customerAnalytics.getConversionLog(), "Conversion Log"));

		DumpRow totalRow = new DumpRow();
		totalRow.addColumn("Total");
		totalRow.addColumn("");
		totalRow.addColumn(customerAnalytics.getTotalRemaining());
		totalRow.addColumn(getStringForDouble(customerAnalytics.getTotalEstimateTimeToComplete(), 1000) );
		dumpTable.addRow(totalRow);
		
		return dumpTable.getHtml();
	}
	
	/**
	 * A single table row: the log's display name, its truncated processing rate, the entries
	 * remaining and its estimate divided by 1000.
	 */
	private DumpRow getLogAnalysisDump(LogAnalysis logAnalysis, String name){
		DumpRow row = new DumpRow();
		row.addColumn(name);
		row.addColumn(getStringForDouble(logAnalysis.getProcessingRate()));
		row.addColumn(logAnalysis.getRemaining());
		row.addColumn(getStringForDouble(logAnalysis.getEstimateTimeToComplete(), 1000) );		
		return row;
	}
	
	/**
	 * Casts to long before dividing, so the value is truncated toward zero and then
	 * integer-divided. For example, 12345.7 with radix 1000 becomes 12345 / 1000 = 12. NaN or
	 * infinite input prints as N/A.
	 */
	private static String getStringForDouble(double number, long radix){
		if(Double.isNaN(number) || Double.isInfinite(number)){
			return "N/A";
		}else{
			return Long.toString((long)number/radix) ;
		}		
	}
	
	/**
	 * Whole-number form with no scaling, used for rates and percentages.
	 */
	private static String getStringForDouble(double number){
		return getStringForDouble(number, 1);
	}	
	
        /**
         * Returns the HTML campaign status table from ConversationViewMaster followed by two
         * newlines.
         */
        private String getCampaignReport() {
          StringBuffer sb = new StringBuffer();
          Date todayDate = CRMTime.getCurrentDate();
          CRMTime.addDaysToDate(todayDate, -1);

          sb.append(ConversationViewMaster.getCampaignStatusDump(
              false).
              getHtml());
          sb.append("\n\n");
          return sb.toString();
        }
	
	/**
	 * For each InstanceQueueRow in instancesIn, appends a tab-indented line under the category
	 * heading. The customer queue breakdown strings for that instance follow, one per line and one
	 * level deeper.
	 */
	private void displayInstances(String instancesCatagoryIn, VArray instancesIn, StringBuffer sbIn){
		sbIn.append("\n\t\t" + instancesCatagoryIn);
		for(int j = 0; j < instancesIn.size(); j++){
			InstanceQueueRow iqr = (InstanceQueueRow)instancesIn.elementAt(j);
			sbIn.append("\n\t\t\tInstance " + iqr.getID() + ", effective " + iqr.getEffectiveDate() + ", status: " + iqr.getStatusName());
			GroupingResult gr = CustomerQueueTable.getInstance().getInstanceBreakdown(iqr);
			
			VArray subResults = gr.getStrings();
			for(int k = 0; k < subResults.size(); k++){
				sbIn.append("\n\t\t\t\t").append(subResults.elementAt(k));
			}
		}
	}


	/**
	 * The recipient list comes from the parameter that matches the report level. An unknown level
	 * leaves recipients null.
	 */
	private void sendEmail(String subject, String body, int fSuccess){
		SimpleEmailMessage msg = new SimpleEmailMessage();
		VArray recipients = null;

		switch (fSuccess){
			case (SUCCESS_MAIL):
				recipients = EmailAddressesSuccess.getInstance().getEmailAddressList();
			break;
			case (DEGRADED_MAIL):
				recipients = EmailAddressesDegraded.getInstance().getEmailAddressList();
			break;
			case (FAILURE_MAIL):
				recipients = EmailAddressesFailure.getInstance().getEmailAddressList();
			break;
			default:
			break;
		}

		msg.setRecipients(recipients);

		// The mail is dropped without any log whenever the message reports its recipients invalid.
		if(!msg.areRecipientsValid()){
			return;
		}

		msg.setSubject(subject);
		msg.setHtmlBody(body);
		Debug.QA.println("Sending status report to " + recipients);

		// Delivery is handed to ReliableEmailAgent; this method returns nothing and does not check
		// the outcome.
		ReliableEmailAgent.getInstance().send(msg);
	}
}
