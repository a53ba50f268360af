package com.soltedex.connect.reports.mailer;

import com.soltedex.connect.common.db.ReportOptionsRow;
import com.soltedex.connect.common.db.ReportOptionsTable;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single process-wide mailer holding one fixed-rate task per schedule; initializeFromDb must run
 * before addSchedule or removeSchedule.
 */
public class ReportMailer {

	private static ReportMailer instance  = new ReportMailer();

	public static ReportMailer getInstance() {
		return instance;
	}

	private ScheduledExecutorService executorService;

	private AtomicBoolean initialized = new AtomicBoolean(false);

	private List<ReportSchedule> schedules = new LinkedList<ReportSchedule>();

	public void addSchedule(Long reportId, Long userId, ReportOptionsRow.FrequencyType frequency) {
		if (!initialized.get()) {
			throw new IllegalStateException("UN-initialized report mailer");
		}

		Debug.RP.println(String.format("Registering report mailer schedule for report_id/user_id: %d/%d", reportId, userId));

		if (null != reportId && null != userId
				&& null!= frequency) {
			synchronized(schedules) {
				ReportSchedule sch = new ReportSchedule(
						reportId, userId, frequency.getNextOccurrenceDate(), frequency.getFrequencyMillis());

				schedules.add(sch);

				// determine delay to start and register over time
				Date currentDate = new Date();
				// If the next occurrence is already past, the delay is negative and the executor
				// starts the task right away.
				long initialDelay = sch.getTime().getTime() - currentDate.getTime();

				// ReportSchedule.run logs every failure and does not rethrow it, so a failed run does
				// not stop later ones.
				ScheduledFuture handle = executorService.scheduleAtFixedRate(sch,
						initialDelay,
						frequency.getFrequencyMillis(),
						TimeUnit.MILLISECONDS);

				sch.setScheduleHandle(handle);
			}
		} else {
			// Null report id, user id or frequency is rejected before anything is registered.
			throw new IllegalArgumentException();
		}
	}

	public void removeSchedule(Long reportId, Long userId) {
		if (!initialized.get()) {
			throw new IllegalStateException("UN-initialized report mailer");
		}

		Debug.RP.println(String.format("UN-registering report mailer schedule for report_id/user_id: %d/%d", reportId, userId));

		// remove all the matching schedules.. There shouldn't be more than one, but just in case
		synchronized(schedules) {
			Iterator<ReportSchedule> it = schedules.iterator();

			while (it.hasNext()) {
				ReportSchedule sch = it.next();

				// Null ids in the arguments never match, since equals is called on the stored
				// non-null ids.
				if (sch.getReportId().equals(reportId) && sch.getUserId().equals(userId)) {
					it.remove();

					if (sch.getScheduleHandle() != null) {
						// false lets a report already being mailed finish; only later runs are
						// stopped.
						sch.getScheduleHandle().cancel(false);

						sch.setScheduleHandle(null);
					}
				}
			}
		}
	}

	public void initializeFromDb() {
		// getAndSet makes loading happen once even when several threads call it at the same time.
		if (!initialized.getAndSet(true)) {
			// with only 1 thread, we are guaranteed that none of the scheduled tasks will
			// ever run at the same time. For new tasks, one always needs to acquire the lock
			// over schedules.
			executorService = Executors.newSingleThreadScheduledExecutor();

			Debug.RP.println("Begin initializing report mailer schedules from database");

			List<ReportOptionsRow> reportMailers = ReportOptionsTable.getInstance().getActiveMailers();

			for (ReportOptionsRow r : reportMailers) {
				// One row with a null field throws and stops the loading loop, leaving the
				// remaining rows unregistered.
				addSchedule(r.getReportId(), r.getUserId(), r.getEmailFrequency());
			}

			Debug.RP.println(String.format("END initializing report mailer schedules from database, %d " +
				"schedules successfully loaded.", schedules.size()));
		}
	}
}
