/*
 * Purge schedule row holding a time window (start and end hour and minute plus a day code), a
 * purge manager name and an execution time. isInTimeWindow wraps the window in a QuietPeriodLight,
 * so purge windows are tested by the same class that tests quiet periods. The day codes and
 * defaults match those of QuietPeriodRow.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.bl.quiet.QuietPeriodLight;

import java.util.Date;

public class PurgeScheduleRow extends MasterDataRow {
	/**
	 * Day codes 1 to 7 run from Sunday to Saturday, the same numbering as java.util.Calendar
	 * DAY_OF_WEEK. DAY_ALL (8) stands for every day.
	 */
	public final static int DAY_SUNDAY = 1;
	public final static int DAY_MONDAY = 2;
	public final static int DAY_TUESDAY = 3;
	public final static int DAY_WEDNESDAY = 4;
	public final static int DAY_THURSDAY = 5;
	public final static int DAY_FRIDAY = 6;
	public final static int DAY_SATURDAY = 7;
	public final static int DAY_ALL = 8;
        
        private final static String COL_PURGE_SCHEDULE_ID = "purge_schedule_id";
	private final static String COL_START_HOUR = "start_hour";
	private final static String COL_START_MINUTE = "start_minute";
	private final static String COL_END_HOUR = "end_hour";
	private final static String COL_END_MINUTE = "end_minute";
	private final static String COL_DAY = "day";

        /**
         * A new schedule defaults to a window from 05:00 to 07:00 on every day.
         */
        protected void setRowDefaults() {
		setStartHour(5);
		setStartMinute(0);
		setEndHour(7);
		setEndMinute(0);
		setDay(DAY_ALL);
	}

        public long getPurgeScheduleId() {
		return getLong(COL_PURGE_SCHEDULE_ID);
	}      
	public String getPurgeManager() {
		return getString("purge_manager");
	}
	public void setPurgeManager(String purge_manager) {
		setString("purge_manager", purge_manager, false);
	}
	public int getStartHour() {
		return getInt(COL_START_HOUR);
	}
	public void setStartHour(int startHour) {
		setInt(COL_START_HOUR, startHour);
	}
	public int getStartMinute() {
		return getInt(COL_START_MINUTE);
	}
	public void setStartMinute(int startMinute) {
		setInt(COL_START_MINUTE, startMinute);
	}
	public int getEndHour() {
		return getInt(COL_END_HOUR);
	}
	public void setEndHour(int endHour) {
		 setInt(COL_END_HOUR, endHour);
	}
	public int getEndMinute() {
		return getInt(COL_END_MINUTE);
	}
	public void setEndMinute(int endMinute) {
		setInt(COL_END_MINUTE, endMinute);
	}

	public int getDay() {
		return getInt(COL_DAY);
	}
	public void setDay(int day) {
		setInt(COL_DAY, day);
	}
        public java.util.Date getExecutionDatetime() {
		return getDate("execution_datetime");
	}
        public void setExecutionDatetime(java.util.Date date) {
		setDate("execution_datetime", date);
	}
        /**
	 * Utility method to create a Quiet Period object
	 * 
	 * @return this purge schedule's time window as a quiet period
	 */
	private QuietPeriodLight getQuietPeriodLight() {
		// A new object is built on each call from the current column values, so changes made
		// through the setters count at once.
		return new QuietPeriodLight(getStartHour(), getStartMinute(), getEndHour(), getEndMinute(), getDay());
	}
        
       public boolean isInTimeWindow(Date date)
       {
           // The answer comes entirely from QuietPeriodLight.isInQuietPeriod, given the start, end
           // and day values of this row.
           return getQuietPeriodLight().isInQuietPeriod(date);
       }

}
