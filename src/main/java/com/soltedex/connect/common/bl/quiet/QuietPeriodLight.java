package com.soltedex.connect.common.bl.quiet;

import com.soltedex.connect.common.db.QuietPeriodRow;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Serializable copy of a quiet period's day and times, with no database row. Its checks give the
 * same results as QuietPeriod's.
 */
public class QuietPeriodLight implements Serializable {

  /**
   * These values match Calendar.DAY_OF_WEEK, so they can be compared directly with Calendar
   * output.
   */
  public static final int DAY_SUNDAY = 1;
  public static final int DAY_MONDAY = 2;
  public static final int DAY_TUESDAY = 3;
  public static final int DAY_WEDNESDAY = 4;
  public static final int DAY_THURSDAY = 5;
  public static final int DAY_FRIDAY = 6;
  public static final int DAY_SATURDAY = 7;
  /**
   * DAY_ALL matches every weekday in the overlap checks.
   */
  public static final int DAY_ALL = 8;
      
  private int startHour;
  private int startMinute;
  private int endHour;
  private int endMinute;
  private int day;
  
  /**
   * Takes a copy of the row's values; later changes to the row are not seen here.
   */
  public QuietPeriodLight(QuietPeriodRow quietPeriodRow){
    setStartHour(quietPeriodRow.getStartHour());
    setStartMinute(quietPeriodRow.getStartMinute());
    setEndHour(quietPeriodRow.getEndHour());
    setEndMinute(quietPeriodRow.getEndMinute());
    setDay(quietPeriodRow.getDay());
  }
  
  public QuietPeriodLight(int startHour, int startMinute, int endHour, int endMinute, int day) {
    super();
    setStartHour(startHour);
    setStartMinute(startMinute);
    setEndHour(endHour);
    setEndMinute(endMinute);
    setDay(day);
  }
  
  /**
   * Closed intervals, with day 8 matching any day, as in QuietPeriod.
   */
  private boolean overlapsTime(int day1, long startTime1, long endTime1,
      int day2, long startTime2, long endTime2) {

    if (day1 == day2 || day1 == 8 || day2 == 8) {
      // check start time
      if (startTime1 >= startTime2 && startTime1 <= endTime2
          || endTime1 >= startTime2 && endTime1 <= endTime2
          || startTime2 >= startTime1 && startTime2 <= endTime1
          || endTime2 >= startTime1 && endTime2 <= endTime1) {
        return true;
      }
    }

    // if reach this point, no overlapping exists.
    return false;
  }

  /**
   * Uses the default time zone. A window crossing midnight is split at 23:59/00:00, and the next
   * day comes from QuietPeriod.getNextDay, so SATURDAY wraps to SUNDAY and 8 stays 8.
   */
  public boolean isInQuietPeriod(Date date) {

    Calendar cal = Calendar.getInstance();
    cal.setTime(date);

    int calDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    int calHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
    int calMinute = cal.get(Calendar.MINUTE);
    long calTime = calHourOfDay * 60 + calMinute;

    // No setter checks its range, so hours, minutes and day are used here just as they were set.
    int thisDay = day;
    long thisStartTime = startHour * 60 + startMinute;
    long thisEndTime = endHour * 60 + endMinute;

    // quite period goes to the next day(e.g 23:10 till 03:20)
    if (thisEndTime < thisStartTime) {

      long startTimeOfOneDay = 0;
      long endTimeOfOneDay = 23 * 60 + 59;
      
      return overlapsTime(calDayOfWeek, calTime, calTime, thisDay,
          thisStartTime, endTimeOfOneDay)
          || overlapsTime(calDayOfWeek, calTime, calTime, QuietPeriod.getNextDay(thisDay),
              startTimeOfOneDay, thisEndTime);
    }

    else {
      return overlapsTime(calDayOfWeek, calTime, calTime, thisDay,
          thisStartTime, thisEndTime);
    }

  }

  /**
   * Returns boolean stating whether this quiet period is inside of the time
   * that is represented by the long.
   * 
   * @param dateInMiliseconds
   *          time expressed in miliseconds
   * @return boolean value define inside or outide quite period
   */
  public boolean isInQuietPeriod(long dateInMiliseconds) {
    return isInQuietPeriod(new Date(dateInMiliseconds));
  }

  /**
   * @return the startHour
   */
  public int getStartHour() {
    return startHour;
  }

  /**
   * @param startHour the startHour to set
   */
  public void setStartHour(int startHour) {
    this.startHour = startHour;
  }

  /**
   * @return the startMinute
   */
  public int getStartMinute() {
    return startMinute;
  }

  /**
   * @param startMinute the startMinute to set
   */
  public void setStartMinute(int startMinute) {
    this.startMinute = startMinute;
  }

  /**
   * @return the endHour
   */
  public int getEndHour() {
    return endHour;
  }

  /**
   * @param endHour the endHour to set
   */
  public void setEndHour(int endHour) {
    this.endHour = endHour;
  }

  /**
   * @return the endMinute
   */
  public int getEndMinute() {
    return endMinute;
  }

  /**
   * @param endMinute the endMinute to set
   */
  public void setEndMinute(int endMinute) {
    this.endMinute = endMinute;
  }

  /**
   * @return the day
   */
  public int getDay() {
    return day;
  }

  /**
   * @param day the day to set
   */
  public void setDay(int day) {
    this.day = day;
  }
  
}
