/*
 * Typed access to a report options record: report id, user id, an email flag and an email
 * frequency. The frequency is stored as the enum constant's ordinal. FrequencyType gives each
 * frequency's length in milliseconds and the next time it falls due.
 */
package com.soltedex.connect.common.db;

import java.util.Calendar;
import java.util.Date;

public class ReportOptionsRow extends DataRow {

	/**
	 * The ordinal is stored in the database, so reordering or inserting constants changes what
	 * stored values mean.
	 */
	public enum FrequencyType {
		NONE, HOURLY, DAILY, WEEKLY, MINUTELY;

		public int getFrequencyMillis() {
			switch (this) {
			case NONE:
				return 0;
			case HOURLY:
				return 1000 * 60 * 60;
			case DAILY:
				return 1000 * 60 * 60 * 24;
			case WEEKLY:
				// The week's 604,800,000 ms still fits in an int.
				return 1000 * 60 * 60 * 24 * 7;
			case MINUTELY:
				return 1000 * 60;
			}
			// Reached only by a constant that has no case above.
			throw new IllegalArgumentException("Don't know how to calculate millis for email frequency " + name());
		}

		/** Calculate the next "tick" of the frequency. */
		public Date getNextOccurrenceDate() {
			Calendar cal = Calendar.getInstance();
			// The checks compare ordinals. HOURLY at 14:37:20 becomes 14:00:00, and stepping gives
			// 15:00:00. DAILY becomes 00:00:00, and stepping gives tomorrow's midnight. MINUTELY
			// (ordinal 4) also starts from midnight and steps a minute at a time to 14:38:00.
			// Milliseconds are never cleared.
			if (ordinal() >= DAILY.ordinal()) {
				cal.set(Calendar.HOUR_OF_DAY, 0);
			}
			if (ordinal() >= HOURLY.ordinal()) {
				cal.set(Calendar.MINUTE, 0);
			}
			cal.set(Calendar.SECOND, 0);

			// Keep adding time until in future; a frequency with no step is returned as is
			while (getFrequencyMillis() > 0 && cal.getTime().before(new Date())) {
				cal.add(Calendar.MILLISECOND, getFrequencyMillis());
			}
			return cal.getTime();
		}

	}

	protected void setRowDefaults() {
	}

	public long getReportId() {
		return getLong("report_id");
	}

	public void setReportId(long reportId) {
		setLong("report_id", reportId);
	}

	public long getUserId() {
		return getLong("user_id");
	}

	public void setUserId(long userId) {
		setLong("user_id", userId);
	}

	public boolean getEmailInd() {
		return getIndicator("email_ind");
	}

	public void setEmailInd(boolean emailInd) {
		setIndicator("email_ind", emailInd);
	}

	public FrequencyType getEmailFrequency() {
		int s = getInt("email_frequency");
		// An ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return FrequencyType.values()[s];
	}

	public void setEmailFrequency(FrequencyType emailFrequency) {
		// A null frequency is stored as NONE's ordinal, 0.
		setInt("email_frequency", (emailFrequency == null ? FrequencyType.NONE.ordinal() : emailFrequency.ordinal()));
	}

}
