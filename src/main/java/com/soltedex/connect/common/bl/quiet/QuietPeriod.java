/*
 * Models one recurring weekly quiet window, kept in a QuietPeriodRow as a day (Calendar
 * day-of-week 1–7, or 8 for every day) with a start and an end hour and minute. It answers whether
 * a moment falls inside the window, whether two windows overlap, and when the window next ends.
 * Times are reduced to minutes since midnight. A window whose end is earlier than its start
 * crosses midnight and is split into two same-day pieces: start to 23:59 on its day, and 0:00 to
 * end on the next day. overlapsTime checks each piece. Constructors either wrap an existing row or
 * build a new one through QuietPeriodTable, and the queries read their values from the row
 * returned by getQuietPeriodRow.
 */
package com.soltedex.connect.common.bl.quiet;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.db.QuietPeriodTable;
import com.soltedex.connect.common.db.TransactionManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class QuietPeriod extends MasterBusinessObject {

  /**
   * Creates a new row through QuietPeriodTable and ties it to the campaign. Day and times are left
   * for later setters on the row.
   */
  public QuietPeriod(Campaign campaign)
      throws BusinessObjectNotCreatedException {
    super(QuietPeriodTable.getInstance(), campaign);
    getQuietPeriodRow().setCampaignID(campaign.getID());
  }

  /**
   * Copies the hour and the minute of each Hour separately, so the stored window runs from
   * startHour:startMinute to endHour:endMinute on dayOfWeek.
   */
  public QuietPeriod(Campaign campaign, Hour startHour, Hour endHour,
      int dayOfWeek) throws BusinessObjectNotCreatedException {
    super(QuietPeriodTable.getInstance(), campaign);
    getQuietPeriodRow().setCampaignID(campaign.getID());
    getQuietPeriodRow().setStartHour(startHour.getHour());
    getQuietPeriodRow().setStartMinute(startHour.getMinute());
    getQuietPeriodRow().setEndHour(endHour.getHour());
    getQuietPeriodRow().setEndMinute(endHour.getMinute());
    getQuietPeriodRow().setDay(dayOfWeek);
  }
  
  /**
   * Same fields as the campaign variant, but the parent is null and no campaign ID is written to
   * the row.
   */
  public QuietPeriod(Hour startHour, Hour endHour,
      int dayOfWeek) throws BusinessObjectNotCreatedException {
    super(QuietPeriodTable.getInstance(), null);
    getQuietPeriodRow().setStartHour(startHour.getHour());
    getQuietPeriodRow().setStartMinute(startHour.getMinute());
    getQuietPeriodRow().setEndHour(endHour.getHour());
    getQuietPeriodRow().setEndMinute(endHour.getMinute());
    getQuietPeriodRow().setDay(dayOfWeek);
  }

  /**
   * Wraps an existing row instead of creating one.
   */
  public QuietPeriod(QuietPeriodRow data_row, Campaign campaign) {
    super(data_row, campaign);
  }  
  
  public QuietPeriod(QuietPeriodRow data_row) {
    super(data_row, null);
  }

  /**
   * Sets only the campaign ID and the quiet level; this constructor leaves the day and times
   * unset.
   */
  public QuietPeriod(long campaignId, String quietLevel) throws BusinessObjectNotCreatedException {
    super(QuietPeriodTable.getInstance(), null);
    getQuietPeriodRow().setCampaignID(campaignId);
    getQuietPeriodRow().setQuietLevel(quietLevel);
  }
  
  public QuietPeriod(long companyId, int campaignId, String quietLevel) throws BusinessObjectNotCreatedException {
    super(QuietPeriodTable.getInstance(), null);
    getQuietPeriodRow().setCompanyID(companyId);
    getQuietPeriodRow().setCampaignID(campaignId);
    getQuietPeriodRow().setQuietLevel(quietLevel);
  }  
  
  /**
   * Reduces the date to a day of week and minutes since midnight using Calendar.getInstance, then
   * checks it as a zero-length range against the window. Example: the window Friday 23:10–03:20 is
   * 1390 to 200. Saturday 02:00 gives calTime 120, which misses the Friday piece 1390–1439 but
   * falls in the Saturday piece 0–200, so the result is true.
   */
  public boolean isInQuietPeriod(Date date) {

    Calendar cal = Calendar.getInstance();
    cal.setTime(date);

    int calDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    int calHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
    int calMinute = cal.get(Calendar.MINUTE);
    long calTime = calHourOfDay * 60 + calMinute;

    QuietPeriodRow thisRow = getQuietPeriodRow();

    int thisDay = thisRow.getDay();
    long thisStartTime = thisRow.getStartHour() * 60 + thisRow.getStartMinute();
    long thisEndTime = thisRow.getEndHour() * 60 + thisRow.getEndMinute();

    // quite period goes to the next day(e.g 23:10 till 03:20)
    if (thisEndTime < thisStartTime) {

      long startTimeOfOneDay = 0;
      // 1439 is 23:59. Because calTime has whole-minute resolution, this covers the rest of the
      // day.
      long endTimeOfOneDay = 23 * 60 + 59;
      
      return overlapsTime(calDayOfWeek, calTime, calTime, thisDay,
          thisStartTime, endTimeOfOneDay)
          || overlapsTime(calDayOfWeek, calTime, calTime, getNextDay(thisDay),
              startTimeOfOneDay, thisEndTime);
    }

    else {
      // A window whose start equals its end also lands here and matches only that single minute.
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

  public QuietPeriodRow getQuietPeriodRow() {
    return (QuietPeriodRow) getDataRow();
  }

  /**
   * Maps the Calendar constants 1–7 to upper-case day names and 8 to the every-day label. Any
   * other value throws IllegalArgumentException.
   */
  public static String getStringOfDay(int dayOfWeek) {
    switch (dayOfWeek) {
      case Calendar.SUNDAY:
        return "SUNDAY";

      case Calendar.MONDAY:
        return "MONDAY";

      case Calendar.TUESDAY:
        return "TUESDAY";

      case Calendar.WEDNESDAY:
        return "WEDNESDAY";

      case Calendar.THURSDAY:
        return "THURSDAY";

      case Calendar.FRIDAY:
        return "FRIDAY";

      case Calendar.SATURDAY:
        return "SATURDAY";

      case 8:
        return "ALL DAYS IN A WEEK";

      default:
        throw new IllegalArgumentException(
            "The argument must be between 1 and 8. Arg = " + dayOfWeek);
    }// switch
  }

  /**
   * Returns only the hour; the end minute is not included.
   */
  public int getEndHourOfDay() {
    return getQuietPeriodRow().getEndHour();
  }

  public int getStartHourOfDay() {
    int result;

    result = getQuietPeriodRow().getStartHour();
    return result;
  }

  /**
   * Two minute ranges overlap when the days match, or either day is 8, and an endpoint of one lies
   * inside the other, inclusive at both ends. Touching ranges such as 600–660 and 660–720
   * therefore count as overlapping. Every caller passes each start no later than its end.
   */
  private boolean overlapsTime(int day1, long startTime1, long endTime1,
      int day2, long startTime2, long endTime2) {

    // day 8 stands for all days in a week
    if (day1 == day2 || day1 == 8
        || day2 == 8) {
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
   * Saturday (7) wraps to Sunday (1). Day 8 maps to itself, so the next-day piece of an every-day
   * window still applies to every day.
   */
  public static int getNextDay(int day) {
    if (day == 8) {
      return day;
    }
    
    // ensure that the value won't exceed SATURDAY
    // (Round Robin)
    if (day == Calendar.SATURDAY) {
      day = Calendar.SUNDAY;
    } else {
      day++;
    }

    return day;
  }

  /**
   * For a window that crosses midnight, such as Saturday 23:10–03:20, the end falls on Sunday.
   * Otherwise the start day is returned.
   */
  public int getEndDay() {
    QuietPeriodRow thisRow = getQuietPeriodRow();
    int thisDay;
    long thisStartTime;
    long thisEndTime;

    thisDay = thisRow.getDay();
    thisStartTime = thisRow.getStartHour() * 60 + thisRow.getStartMinute();
    thisEndTime = thisRow.getEndHour() * 60 + thisRow.getEndMinute();

    // quite period goes to the next day(e.g 23:10 till 3:20)
    if (thisEndTime < thisStartTime) {
      return getNextDay(thisDay);
    }// if
    else {
      return thisDay;
    }// else
  }

  /**
   * Splits each window that crosses midnight into its two same-day pieces and reports true if any
   * pair of pieces overlaps. This takes one check when neither window crosses, two when one does,
   * and four when both do.
   */
  public boolean overlapps(QuietPeriod other) {
    QuietPeriodRow thisRow = getQuietPeriodRow();
    QuietPeriodRow otherRow = other.getQuietPeriodRow();

    int thisDay;
    long thisStartTime;
    long thisEndTime;
    int otherDay;
    long otherStartTime;
    long otherEndTime;

    thisDay = thisRow.getDay();
    thisStartTime = thisRow.getStartHour() * 60 + thisRow.getStartMinute();
    thisEndTime = thisRow.getEndHour() * 60 + thisRow.getEndMinute();

    otherDay = otherRow.getDay();
    otherStartTime = otherRow.getStartHour() * 60 + otherRow.getStartMinute();
    otherEndTime = otherRow.getEndHour() * 60 + otherRow.getEndMinute();

    // A window whose start equals its end fails this test and is split as a crossing window. For
    // example, 10:00–10:00 becomes 600–1439 on its day plus 0–600 on the next day.
    if (thisEndTime > thisStartTime) { // this object starts and ends in the
                                       // same day
      if (otherEndTime > otherStartTime) { // other object starts and ends in
                                           // the same day
        return overlapsTime(thisDay, thisStartTime, thisEndTime, otherDay,
            otherStartTime, otherEndTime);
      } else { // other object goes to the next day
        return overlapsTime(thisDay, thisStartTime, thisEndTime, otherDay,
            otherStartTime, 23 * 60 + 59)
            || overlapsTime(thisDay, thisStartTime, thisEndTime,
                getNextDay(otherDay), 0, otherEndTime);
      }
    } else { // this object goes to the next day
      if (otherEndTime > otherStartTime) { // other object starts and ends in
                                           // the same day
        return overlapsTime(thisDay, thisStartTime, 23 * 60 + 59, otherDay,
            otherStartTime, otherEndTime)
            || overlapsTime(getNextDay(thisDay), 0, thisEndTime, otherDay,
                otherStartTime, otherEndTime);
      } else { // other object goes to the next day
        return overlapsTime(thisDay, thisStartTime, 23 * 60 + 59, otherDay,
            otherStartTime, 23 * 60 + 59)
            || overlapsTime(thisDay, thisStartTime, 23 * 60 + 59,
                getNextDay(otherDay), 0, otherEndTime)
            || overlapsTime(getNextDay(thisDay), 0, thisEndTime, otherDay,
                otherStartTime, 23 * 60 + 59)
            || overlapsTime(getNextDay(thisDay), 0, thisEndTime,
                getNextDay(otherDay), 0, otherEndTime);
      }
    }
  }

  /**
   * Moves a copy of c to the window's end time on the same date, with seconds and milliseconds
   * zeroed, then adds one minute. A day is added only when the window crosses midnight and c is
   * after the start. Example with the window 23:10–03:20: c at 23:30 gives 03:21 on the next date,
   * and c at 01:00 gives 03:21 on the same date. The window's day field is not consulted.
   */
  public Calendar getNextFreeMoment(Calendar c) {

    // Cloning leaves the caller's calendar unchanged.
    Calendar result = (Calendar) c.clone();
    long initialTime = c.get(Calendar.HOUR_OF_DAY) * 60
        + c.get(Calendar.MINUTE);
    result.set(Calendar.HOUR_OF_DAY, getQuietPeriodRow().getEndHour());
    result.set(Calendar.MINUTE, getQuietPeriodRow().getEndMinute());
    result.set(Calendar.SECOND, 0);
    result.set(Calendar.MILLISECOND, 0);

    QuietPeriodRow thisRow = getQuietPeriodRow();

    long thisStartTime = thisRow.getStartHour() * 60 + thisRow.getStartMinute();
    long thisEndTime = thisRow.getEndHour() * 60 + thisRow.getEndMinute();

    // quite period goes to the next day(e.g 23:10 till 3:20)
    if (thisEndTime < thisStartTime) {
      if (initialTime > thisStartTime) {
        result.add(Calendar.DAY_OF_WEEK, 1);
      } // if
    } // if (thisEndTime < thisStartTime)

    result.add(Calendar.MINUTE, +1);

    return result;
  }

  /**
   * Returns an Hour that is the beginning of the next non-quite period time.
   * The Hour is selected by (EndTime + 1 minute)
   * 
   * @return Hour of the end of the (EndTime + 1 minute)
   */
  public Hour getNextFreeMoment() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());

    // The 14:00 here is overwritten below by the computed day, hour and minute.
    Hour result = new Hour(14, 0);
    int nextFreeHour = -1;
    int nextFreeMinute = -1;
    int nextFreeDay = -1;

    QuietPeriod currentQuietPeriod = this;

    QuietPeriodRow thisRow = currentQuietPeriod.getQuietPeriodRow();

    int thisDay = thisRow.getDay();
    thisDay = thisRow.getDay();
    long thisStartTime = thisRow.getStartHour() * 60 + thisRow.getStartMinute();
    long thisEndTime = thisRow.getEndHour() * 60 + thisRow.getEndMinute();

    // quite period goes to the next day(e.g 23:10 till
    // 3:20)
    if (thisEndTime < thisStartTime) {
      // A window that crosses midnight ends on the following day.
      thisDay = getNextDay(thisDay);
    }// if

    // Add one minute to the end time
    thisEndTime += 1;
    // the extra minute passes midnight
    if (thisEndTime % 1440 == 0) {
      // An end of 23:59 becomes 1440 after the added minute, so the day advances and the time
      // wraps to 0. For example, Monday 22:00–23:59 yields Tuesday 00:00.
      thisDay = getNextDay(thisDay);
      thisEndTime = thisEndTime % 1440;
    }// if
    
    nextFreeDay = thisDay;

    // Example: an end of 03:20 is 200; plus one minute gives 201, which is hour 3, minute 21.
    nextFreeHour = (int) (thisEndTime / 60);

    nextFreeMinute = (int) (thisEndTime % 60);

    result.setDayOfWeek(nextFreeDay);
    result.setHour(nextFreeHour);
    result.setMinute(nextFreeMinute);

    return result;
  }

  /**
   * Copies the row and writes the copy in its own transaction, then commits. close runs in
   * finally, so it also runs when commit throws. The copy is returned only after a successful
   * commit.
   */
  public QuietPeriodRow copyQuietPeriodRow() {
    TransactionManager tm = Database.getDB()
        .getTransactionManager();
    QuietPeriodRow newRow = (QuietPeriodRow) getQuietPeriodRow().copy();
    newRow.update(tm);
    try {
      tm.commit();
    } finally {
      tm.close();
    }

    return newRow;
  }

  /**
   * Returns true at the first list entry that overlaps the candidate. An entry is skipped only
   * when both it and the candidate are saved objects with the same ID, so a saved period is never
   * reported as overlapping its own list entry. An empty list gives false.
   */
  public static boolean overlapsQuietPeriods(List<QuietPeriod> quietPeriods,
      QuietPeriod otherQuietPeriod) {
    Iterator<QuietPeriod> iteratorQuietPeriods = quietPeriods.iterator();
    QuietPeriod currentQuietPeriod;

    while (iteratorQuietPeriods.hasNext()) {
      currentQuietPeriod = iteratorQuietPeriods.next();

      if ((otherQuietPeriod.isNewObject() || currentQuietPeriod.isNewObject() || currentQuietPeriod
          .getID() != otherQuietPeriod.getID())
          && currentQuietPeriod.overlapps(otherQuietPeriod)) {
        return true;
      }// if
    }// while

    // if reaches this point, no overlapping quite period exists
    return false;
  }

}
