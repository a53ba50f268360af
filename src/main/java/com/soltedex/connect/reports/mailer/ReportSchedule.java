/*
 * A Runnable that ReportMailer hands to its single-threaded scheduled executor, one per
 * report/user pair. Each run loads the report definition, finds the user and that user's customer,
 * generates the report as a PDF file, emails it to the customer's address, and then deletes the
 * file. Every failure is caught and logged inside run(), so the executor keeps scheduling later
 * periods. ReportMailer stores the executor's handle here after scheduling and uses it to cancel
 * the schedule when it is removed.
 */
package com.soltedex.connect.reports.mailer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MultipartMimeMessage;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.reports.ReportInfo;
import com.soltedex.connect.reports.ReportsBridge;
import com.soltedex.connect.server.service.ReliableEmailAgent;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;

class ReportSchedule implements Runnable {
	private Long reportId;

	private Long userId;

	/**
	 * First occurrence; ReportMailer subtracts the current time from it to get the initial delay.
	 */
	private Date time;

	/**
	 * Repeat period in milliseconds, taken from the frequency type that created this schedule.
	 */
	private long frequencyMilliseconds;

	/**
	 * Set by ReportMailer right after scheduling and set to null when the schedule is removed,
	 * after cancel(false) has stopped further runs.
	 */
	private ScheduledFuture scheduleHandle;

	public ReportSchedule(Long reportId, Long userId, Date time,
			long frequencyMilliseconds) {
		super();
		this.reportId = reportId;
		this.userId = userId;
		this.time = time;
		this.frequencyMilliseconds = frequencyMilliseconds;
	}

	public Long getReportId() {
		return reportId;
	}

	public Long getUserId() {
		return userId;
	}

	public Date getTime() {
		return time;
	}

	public long getFrequencyMilliseconds() {
		return frequencyMilliseconds;
	}

	public void run() {
		// execute this runnable
		try {
			Debug.RP.println(String.format("ReportMailer Schedule r/u - %d/%d: Starting work...", reportId, userId));

			ReportsBridge bridge = new ReportsBridge();

			// Loaded before the user and customer checks; the info is passed to the report
			// generator below.
			ReportInfo reportInfo = bridge.addReportInfoFromDB(reportId, userId);

			// A missing user or customer ends this run with an exception; later runs try again.
			UserRow user = (UserRow) UserTable.getInstance().getRow(userId.longValue());

			if (null == user) {
				String message = String.format("ReportMailer Schedule r/u - %d/%d: cannot find user", reportId, userId);
				Debug.RP.println(message);
				throw new IllegalStateException(message);
			}

			// The customer is found through the user's customer id, and its email address becomes
			// the only recipient of the message.
			CustomerRow customer = (CustomerRow) CustomerTable.getInstance().getRow(user.getCustomerID());

			if (null == customer) {
				String message = String.format("ReportMailer Schedule r/u - %d/%d: cannot find a customer for user id %d", reportId, userId, userId);
				Debug.RP.println(message);
				throw new IllegalStateException(message);
			}

			Debug.RP.println(String.format("ReportMailer Schedule r/u - %d/%d: Identified customer with id %d", reportId, userId, customer.getID()));

			// The PDF is deleted at the end of the try block, so an exception thrown after this
			// line leaves the file in place.
			File f = bridge.generateReportNoCache(reportInfo, user, ReportsBridge.ExportType.PDF);

			Debug.RP.println(String.format("ReportMailer Schedule r/u - %d/%d: report generated at location: %s", reportId, userId, f.getAbsolutePath()));

			SimpleEmailMessage email = createEmail(customer, f);

			Debug.RP.println(String.format("ReportMailer Schedule r/u - %d/%d: created email, trying to send now...", reportId, userId));

			// A false result is only logged; the run still goes on to cleanup, and the next period
			// runs as scheduled.
			if (!ReliableEmailAgent.getInstance().send(email)) {
				Debug.RP.println(String.format("ReportMailer Schedule r/u - %d/%d: Unable to send email now or later. Please check configuration.", reportId, userId));
			} else {
				Debug.RP.println(String.format("ReportMailer Schedule r/u - %d/%d: Email sent. ", reportId, userId));
			}

			Debug.RP.println(String.format("ReportMailer Schedule r/u - %d/%d: End work.", reportId, userId));

            // cleanup
            if (!f.delete()) {
                Debug.RP.println(String.format("ReportMailer Schedule r/u - %d/%d: Unable to delete file for cleanup.", reportId, userId));
            }
		} catch (Throwable t) {
			Debug.RP.printException(t, String.format("ReportMailer Schedule error r/u - %d/%d: ", reportId, userId));
            // Not rethrown: a failed future would make the executor suppress every later run of
            // this schedule.
		}
	}

	/**
	 * Builds a multipart message with one recipient, a fixed subject and the report attached by
	 * absolute path; it is returned as a SimpleEmailMessage, so MultipartMimeMessage must be a
	 * subtype of it.
	 */
	private SimpleEmailMessage createEmail(CustomerRow customer, File reportAttachment) {
        // for sending email out
        MultipartMimeMessage msg = new MultipartMimeMessage();
        msg.setRecipients(new VArray(new String[] { customer.getEmailAddress() }));
        msg.setSubject(String.format("Your Report for Today"));
        msg.addAttachment(reportAttachment.getAbsolutePath());

        return msg;
	}

	public ScheduledFuture getScheduleHandle() {
		return scheduleHandle;
	}

	public void setScheduleHandle(ScheduledFuture scheduleHandle) {
		this.scheduleHandle = scheduleHandle;
	}
}
