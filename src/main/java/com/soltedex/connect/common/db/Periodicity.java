/*
 * Computes the recurrence dates of a schedule described by a type code plus one integer modifier.
 * The package-private constructor and getModifier pack and unpack that modifier, so a schedule can
 * be stored as two ints. For the weekday types, the modifier lists the chosen Calendar day numbers
 * as decimal digits. getNext steps a date forward by one occurrence through a type-specific
 * compute method, and the getNextFuture variants repeat that step until the result lies after the
 * current time.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

import java.util.Calendar;
import java.util.Date;

public class Periodicity 
{
	// Which type of repeat
	public static final int REPEAT_INVALID  = -1;
	public static final int REPEAT_NEVER    = 0;
	public static final int REPEAT_MINUTES  = 100;// repeat cycle "xxx" minutes
	public static final int REPEAT_DAYS     = 200;// repeat cycle "xxx" days 

	// Which week in month
	public static final int REPEAT_EVERY_FIRST_WEEK  = 301;
 	public static final int REPEAT_EVERY_SECOND_WEEK = 302;
	public static final int REPEAT_EVERY_THIRD_WEEK  = 303;
	public static final int REPEAT_EVERY_FOURTH_WEEK = 304;
	public static final int REPEAT_EVERY_LAST_WEEK   = 306;
	public static final int REPEAT_EVERY_WEEK        = 307;
	public static final int REPEAT_EVERY_OTHER_WEEK  = 308;
	
	public static final int REPEAT_MONTHLY  = 400;
	
	/**
	 * Accepts exactly the listed codes. REPEAT_INVALID is rejected, so the initial type of -1 can
	 * never be set through setType.
	 */
	private final boolean isTypeValid(int t)
	{
		switch (t)
		{
		case REPEAT_NEVER:
		case REPEAT_MINUTES:
		case REPEAT_DAYS:
		case REPEAT_EVERY_FIRST_WEEK:
		case REPEAT_EVERY_SECOND_WEEK:
		case REPEAT_EVERY_THIRD_WEEK:
		case REPEAT_EVERY_FOURTH_WEEK:
		case REPEAT_EVERY_LAST_WEEK:
		case REPEAT_EVERY_WEEK:
		case REPEAT_EVERY_OTHER_WEEK:
		case REPEAT_MONTHLY:
			return true;
		default:
			return false;
		}

	}

	// logic value
		private final boolean isValidDayOfWeek(int d)
	{
		// Calendar.SUNDAY is 1 and SATURDAY is 7, so a packed modifier digit of 0, 8 or 9 fails
		// this check.
		return ((d >= Calendar.SUNDAY) && (d <= Calendar.SATURDAY));
	}

	// Variable
	private       int type        = -1;
	private       int minutes     = 0;
	private       int days        = 0;
	/**
	 * Stays 1 unless a monthly schedule sets it.
	 */
	private       int dayOfMonth  = 1;
	/**
	 * Stays null until a weekday type is set, which allocates it through clearDaysOfWeek.
	 */
	private       boolean[] onDayOfWeek = null;
	/**
	 * Length 8, so Calendar day numbers 1 to 7 index the array directly and index 0 goes unused.
	 */
	private static final int onDayOfWeekLength = Calendar.SATURDAY + 1;

	/**
	 * Rebuilds a schedule from its stored pair. setType must run first, because setModifier
	 * branches on the type and needs the weekday array to exist.
	 */
	Periodicity(int type, int modifier)
	{
		setType(type);
		setModifier(modifier);		
	}

	/**
	 * Leaves minutes and days at 0, dayOfMonth at 1 and no weekday chosen. For a weekday type,
	 * getNext returns null until a day is set.
	 */
	public Periodicity(int type)
	{
		setType(type);
	}


	// Accessors
	public int getMinutes()
	{
		// Each accessor asserts that its field belongs to the current type.
		Debug.kcassert(getType() == REPEAT_MINUTES);
		return minutes;
	}
	public void setMinutes(int m)
	{
		Debug.kcassert(getType() == REPEAT_MINUTES);
		Debug.kcassert(m > 0);
		minutes = m;
	}
	public int getDays()
	{
		Debug.kcassert(getType() == REPEAT_DAYS);
		return days;
	}
	public void setDays(int d)
	{
		Debug.kcassert(getType() == REPEAT_DAYS);
		Debug.kcassert(d > 0);
		days = d;
	}

	public int getDayOfMonth()
	{
		Debug.kcassert(getType() == REPEAT_MONTHLY);
		return dayOfMonth;
	}
	public void setDayOfMonth(int d)
	{
		Debug.kcassert(getType() == REPEAT_MONTHLY);
		// Days 29 to 31 are accepted here; getActualDayOfMonth clamps them in shorter months.
		Debug.kcassert((d >= 1) && (d <= 31));
		dayOfMonth = d;
	}

	public void setDayOfWeek(int dow, boolean flag)
	{
		Debug.kcassert((hasDaysOfWeek() && isValidDayOfWeek(dow)));
		onDayOfWeek[dow] = flag;
	}
	
	/**
	 * Returns false when the array was never allocated, that is, for the non-weekday types.
	 */
	private boolean isSomeDayOfWeekSet()
	{
		boolean ret = false;
		
		if (onDayOfWeek != null)
		{
			for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++)
			{
				if (onDayOfWeek[i])
				{
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}

	public boolean isDayOfWeekSet(int dow)
	{
		Debug.kcassert((hasDaysOfWeek() && isValidDayOfWeek(dow)));
		return onDayOfWeek[dow];
	}
	
	/**
	 * DAY_OF_WEEK yields 1 to 7, the same numbering the array uses.
	 */
	private boolean isDayOfWeekSet(Calendar cal)
	{
		return isDayOfWeekSet(cal.get(Calendar.DAY_OF_WEEK));
	}

	public boolean hasDaysOfWeek()
	{
		switch (getType())
		{
		case REPEAT_EVERY_FIRST_WEEK:
		case REPEAT_EVERY_SECOND_WEEK:
		case REPEAT_EVERY_THIRD_WEEK:
		case REPEAT_EVERY_FOURTH_WEEK:
		case REPEAT_EVERY_LAST_WEEK:		
		case REPEAT_EVERY_WEEK:
		case REPEAT_EVERY_OTHER_WEEK:
			return true;
		default:
			return false;
		}
	}

	public int getType()
	{
		return type;		
	}

	private void setType(int t)
	{
		Debug.kcassert(isTypeValid(t));
		type = t;
		// Only a weekday type allocates or resets the array. Other types ignore it, because
		// hasDaysOfWeek is false for them.
		if (hasDaysOfWeek()) clearDaysOfWeek();
	}
	
	/**
	 * Reuses an existing array rather than allocating a new one.
	 */
	private void clearDaysOfWeek()
	{
		if (onDayOfWeek == null)
		{
			onDayOfWeek = new boolean[onDayOfWeekLength];
		}
		else
		{
			for (int index = Calendar.SUNDAY; index <= Calendar.SATURDAY; index++)
			{
				onDayOfWeek[index] = false;
			}
		}		
	}

	/**
	 * Walks Sunday to Saturday and appends each chosen day as a digit, so the days come out
	 * ascending. Monday (2) and Thursday (5) give 2*10+5 = 25, all seven give 1234567, and none
	 * gives 0.
	 */
	int getModifier()
	{
		int m = 0;
		
		if (hasDaysOfWeek())
		{
			for (int index = Calendar.SUNDAY; index <= Calendar.SATURDAY; index++)
			{
				if (onDayOfWeek[index]) 
				{
					m = m * 10 + index;
				}
			}
			return m;			
		}

		switch (getType())
		{
		case REPEAT_NEVER:
			return 0;
		case REPEAT_MINUTES:
			return minutes;
		case REPEAT_DAYS:
			return days;
		case REPEAT_MONTHLY:
			return dayOfMonth;
		default:
			Debug.kcassert(false);
			return 0;
		}
	}

	/**
	 * Peels digits off the right with m % 10, so 25 sets day 5 and then day 2. Digit order and
	 * repeated digits do not matter, and a value of 0 or less sets no day.
	 */
	private void setModifier(int m)
	{
		if (hasDaysOfWeek())
		{
			clearDaysOfWeek();
			while (m > 0)
			{
				setDayOfWeek(m % 10, true);
				m /= 10;
			}

			return;
		}

		switch (type)
		{
		case REPEAT_NEVER:
			break;
		case REPEAT_MINUTES:
			setMinutes(m);
			break;
		case REPEAT_DAYS:
			setDays(m);
			break;
		case REPEAT_MONTHLY:
			setDayOfMonth(m);
			break;
		default:
			Debug.kcassert(false);
			break;
		}
	}

	/**
	 * Tells whether cal itself is an occurrence. For weekday types only the weekday is checked,
	 * not the week of the month. A monthly schedule compares against the clamped day, and every
	 * other type accepts any instant.
	 */
	private boolean isValidNext(Calendar cal)
	{
		if (hasDaysOfWeek())
		{
			return isDayOfWeekSet(cal);
		}
		else if (getType() == REPEAT_MONTHLY)
		{
			return (cal.get(Calendar.DATE) == getActualDayOfMonth(cal));		
		}
		else
		{
			return true;
		}
	}

	/**
	 * Clamps to the month's length: a dayOfMonth of 31 becomes 30 in a 30-day month.
	 */
	private int getActualDayOfMonth(Calendar cal)
	{
		return Math.min(dayOfMonth, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Steps exactly once, so the result may still lie in the past. Returns null when there is no
	 * next occurrence: the REPEAT_NEVER type, or a weekday type with no day chosen.
	 */
	public Date getNext(Date prevDate)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(prevDate);

		cal = getNext(cal);

		return (cal != null) ? cal.getTime() : null;
	}
		
	/**
	 * A prevDate not before now that is itself an occurrence is returned unchanged. In every other
	 * case, the schedule is stepped from prevDate until it passes now.
	 */
	public Date getNextFuture(Date prevDate)
	{
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(prevDate);
		if (!isBefore(prevDate, now))
		{
			if (isValidNext(cal))
				return prevDate;
				
			return getNext(cal, now);
		}
		
		return getNext(cal, now);
	}
	
	/**
	 * Returns the current instant when it already fits the schedule.
	 */
	public Date getNextFuture()
	{
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		if (isValidNext(cal))
			return now;
			
		return getNext(cal, now);
	}

	/**
	 * Loops until the result is strictly after start, so a minutes schedule far in the past takes
	 * one iteration per elapsed interval. A null from any step ends the search with null.
	 */
	private Date getNext(Calendar cal, Date start)
	{
		Date now = start;
		do																// Get the first future!
		{
			cal = getNext(cal);
			if (cal == null)
			{
				return null;
			}
		} while (!cal.getTime().after(now));
		return cal.getTime();
	}

	/**
	 * The compute methods advance the given Calendar in place and return it, which lets the caller
	 * keep looping on the same object.
	 */
	private Calendar getNext(Calendar cal)
	{
		// Without a chosen weekday, the weekday searches would add days forever, so they are cut
		// off here.
		if (hasDaysOfWeek() && !isSomeDayOfWeekSet())
		{
			// Very rare case...
			Debug.assertSkip(false);
			return null;
		}
		
  	switch (getType())
  	{
  	case REPEAT_NEVER:
  		return null;
  	case REPEAT_MINUTES:
  		cal.add(Calendar.MINUTE, getMinutes());
  		return cal;
  	case REPEAT_DAYS:
  		cal.add(Calendar.DATE, getDays());
  		return cal;
  	case REPEAT_EVERY_FIRST_WEEK:
  		return computeEveryWeekOfMonth(1, cal);
  	case REPEAT_EVERY_SECOND_WEEK:
  		return computeEveryWeekOfMonth(2, cal);
  	case REPEAT_EVERY_THIRD_WEEK:
  		return computeEveryWeekOfMonth(3, cal);
  	case REPEAT_EVERY_FOURTH_WEEK:
  		return computeEveryWeekOfMonth(4, cal);
  	case REPEAT_EVERY_LAST_WEEK:
  		return computeLastWeekOfMonth(cal);
  	case REPEAT_EVERY_WEEK:
  		return computeWeekly(cal);
  	case REPEAT_EVERY_OTHER_WEEK:
  		return computeEveryOtherWeek(cal);
  	case REPEAT_MONTHLY:
  		return computeMonthly(cal);
  	default:
  		Debug.kcassert(false);
  		return null;
  	}
	}

	// Private methods

	private Calendar computeWeekly(Calendar cal)
	{
		// The same guard as in getNext, for direct callers.
		if (!isSomeDayOfWeekSet())
		{
		  Debug.kcassert(false);		
			return null;
		}

		do
		{
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		while (!isDayOfWeekSet(cal));
		return cal;
	}

	/**
	 * A later weekday number means the next occurrence is still in the same Sunday-started week.
	 * Otherwise the search wrapped into the next week, and one further week is skipped. With
	 * Monday and Thursday chosen, Monday goes to Thursday (5 > 2), while Thursday goes to Monday
	 * plus 7, that is, 11 days later. A single chosen day repeats every 14 days.
	 */
	private Calendar computeEveryOtherWeek(Calendar cal)
	{
		Calendar calPrev = (Calendar)cal.clone();
		cal = computeWeekly(cal);

		// Still within the same week: no week to skip
		if (calPrev.get(Calendar.DAY_OF_WEEK) < cal.get(Calendar.DAY_OF_WEEK))
		{
			return cal;
		}

		cal.add(Calendar.WEEK_OF_YEAR, 1);

		return cal;
	}

	/**
	 * (day + 6) / 7 numbers the weeks from the first of the month: days 1 to 7 give 1, days 8 to
	 * 14 give 2, and day 10 gives 16/7 = 2. Days 29 to 31 give 5, which no occurrence value
	 * matches.
	 */
	private Calendar computeEveryWeekOfMonth(int occurence, Calendar cal)
	{
		do
		{
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		while (!isDayOfWeekSet(cal) || (((cal.get(Calendar.DAY_OF_MONTH) + /*DAYS_PER_WEEK*/7 - 1) / /*DAYS_PER_WEEK*/7) != occurence));
		return cal;
	}

	/**
	 * A chosen weekday qualifies when fewer than 7 days of the month follow it. In a 30-day month,
	 * days 24 to 30 qualify (30-24 = 6, 6/7 = 0), while day 23 gives 7/7 = 1 and is skipped.
	 */
	private Calendar computeLastWeekOfMonth(Calendar cal)
	{
		do
		{
    		cal.add(Calendar.DAY_OF_YEAR, 1);
    		if (isDayOfWeekSet(cal))
    		{
    			int numDaysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    			if ((numDaysOfMonth - cal.get(Calendar.DAY_OF_MONTH))/7 == 0)
    			{
        		break; // all day of week are treated equally
    			}
    		}
		}
		while (true);
		return cal;
	}

	/**
	 * If the clamped target is not after the current day, the month is advanced and the clamp
	 * recomputed for the new month. With dayOfMonth 31 on day 31 of a month followed by a 30-day
	 * month, the result is day 30.
	 */
	private Calendar computeMonthly(Calendar cal)
	{
		int day = getActualDayOfMonth(cal);
		if (day <= cal.get(Calendar.DAY_OF_MONTH))
		{
			cal.add(Calendar.MONTH, 1);
			day = getActualDayOfMonth(cal);
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		// Forces the Calendar to recompute its fields after set, so later reads see normalized
		// values.
		cal.getTime();

		return cal;                                              
	}


	public String toString()
	{
		StringBuffer result = new StringBuffer();
		
		switch (getType())
		{
		
		case REPEAT_NEVER:
			result.append("No repeat!"); 
			break;
		case REPEAT_MINUTES:
			result.append("Every ").append(minutes).append(" minutes!");
			break;
		case REPEAT_DAYS:
			result.append("Every ").append(days).append(" days!");
			break;
		case REPEAT_EVERY_FIRST_WEEK:
			result.append("Every first week of month, ON "); 
			interpretateWeekly(result);
			break;
		case REPEAT_EVERY_SECOND_WEEK:
			result.append("Every second week of month,  ON "); 
			interpretateWeekly(result);
			break;
		case REPEAT_EVERY_THIRD_WEEK:
			result.append("Every third week of month,  ON "); 
			interpretateWeekly(result);
			break;
		case REPEAT_EVERY_FOURTH_WEEK:
			result.append("Every fourth week of month,  ON "); 
			interpretateWeekly(result);
			break;
		case REPEAT_EVERY_LAST_WEEK:
			result.append("Every last week of month,  ON "); 
			interpretateWeekly(result);
			break;
		case REPEAT_EVERY_WEEK:
			result.append("Every week,  ON "); 
			interpretateWeekly(result);
			break;
		case REPEAT_EVERY_OTHER_WEEK:
			result.append("Every other week,  ON "); 
			interpretateWeekly(result);
			break;
		case REPEAT_MONTHLY:
			result.append("Repeat on day ").append(dayOfMonth).append(" of every month!"); 
			break;
		default:
			result.append("Invalid type!"); 
			break;
		}

		return result.toString();
	}
	
	/**
	 * Reads onDayOfWeek without a null check. It is called only for weekday types, and setType has
	 * allocated the array for them.
	 */
	private void interpretateWeekly(StringBuffer result)
	{
		if (onDayOfWeek[Calendar.SUNDAY]) 
		{
			result.append(" Sunday");
		}
		 if (onDayOfWeek[Calendar.MONDAY])
		 {
			 result.append(" MONDAY");
		 }
		 if (onDayOfWeek[Calendar.TUESDAY])
		 {
		 	result.append(" TUESDAY");		 	
		 }
		 if (onDayOfWeek[Calendar.WEDNESDAY])
		 {
		 	result.append(" WEDNESDAY"); 
		 }
		 if (onDayOfWeek[Calendar.THURSDAY])
		 {
			result.append(" THURSDAY");
		 }
		 if (onDayOfWeek[Calendar.FRIDAY])
		 {
			result.append(" FRIDAY");
		 }
		 if (onDayOfWeek[Calendar.SATURDAY])
		 {
			result.append(" SATURDAY");
		 }
	}

	/**
	 * Prints sample sequences for manual checking. An optional first argument shifts the start by
	 * that many days of 86400000 ms each. The later cases test monthly days 28 to 31, single
	 * weekdays and the packed combinations 25, 147 and 1234567.
	 */
	public static void main(String[] args)
	{
		
		System.out.println("hello test start");
		
		int offsetPrevDate = 0;
		if(args.length == 1)
			offsetPrevDate = Integer.parseInt(args[0]);
		
		Date prevDate = new Date();
		long time = prevDate.getTime()+86400000L*offsetPrevDate;
		prevDate.setTime(time);
		System.out.println("Today  = " + prevDate.toString());
		
		Periodicity per = null;
		//REPEAT_MONTHLY	
		System.out.println("\n======= Testing REPEAT_MONTHLY");
		for(int i = 27; i<31; i++)
		{
			System.out.println("day = " + (i+1));
			per = new Periodicity(REPEAT_MONTHLY, i + 1);
			get_next(prevDate, per);
		}
    	
		// REPEAT_EVERY_WEEK,		
		System.out.println("\n======= Testing REPEAT_EVERY_WEEK");
		for(int i = 0; i<7; i++)
		{
			System.out.println("day = " + (i+1));
			per = new Periodicity(REPEAT_EVERY_WEEK, i + 1);
			get_next(prevDate, per);
		}
		
		// REPEAT_EVERY_OTHER_WEEK
		System.out.println("\n======= Testing REPEAT_EVERY_OTHER_WEEK");
		for(int i = 0; i<7; i++)
		{
			System.out.println("day = " + (i+1));
			per = new Periodicity(REPEAT_EVERY_OTHER_WEEK, i + 1);
			get_next(prevDate, per);
		}
		
		System.out.println("day = " + (25));
		per = new Periodicity(REPEAT_EVERY_OTHER_WEEK, 25);
		get_next(prevDate, per);
		
		System.out.println("day = " + (147));
		per = new Periodicity(REPEAT_EVERY_OTHER_WEEK, 147);
		get_next(prevDate, per);
	
		System.out.println("day = " + (1234567));
		per = new Periodicity(REPEAT_EVERY_OTHER_WEEK, 1234567);
		get_next(prevDate, per);
	
		
		// REPEAT_EVERY_FIRST_WEEK
		System.out.println("\n======= Testing REPEAT_EVERY_FIRST_WEEK");
		for(int i = 0; i<7; i++)
		{
			System.out.println("day = " + (i+1));
			per = new Periodicity(REPEAT_EVERY_FIRST_WEEK, i + 1);
			get_next(prevDate, per);
		}
	
		// REPEAT_EVERY_SECOND_WEEK
		// REPEAT_EVERY_THIRD_WEEK
		// REPEAT_EVERY_FOURTH_WEEK
		System.out.println("\n======= Testing REPEAT_EVERY_SECOND_WEEK");
		per = null;
		for(int i = 0; i<7; i++)
		{
			System.out.println("day = " + (i+1));
			per = new Periodicity(REPEAT_EVERY_SECOND_WEEK, i + 1);
			get_next(prevDate, per);
		}
		
		System.out.println("\n======= Testing REPEAT_EVERY_THIRD_WEEK");
		per = null;
		for(int i = 0; i<7; i++)
		{
			System.out.println("day = " + (i+1));
			per = new Periodicity(REPEAT_EVERY_THIRD_WEEK, i + 1);
			get_next(prevDate, per);
		}
		
		System.out.println("\n======= Testing REPEAT_EVERY_FOURTH_WEEK");
		per = null;
		for(int i = 0; i<7; i++)
		{
			System.out.println("day = " + (i+1));
			per = new Periodicity(REPEAT_EVERY_FOURTH_WEEK, i + 1);
			get_next(prevDate, per);
		}
	
		
		// REPEAT_EVERY_LAST_WEEK
		System.out.println("\n======= Testing REPEAT_EVERY_LAST_WEEK");
		per = null;
		for(int i = 0; i<7; i++)
		{
			System.out.println("day = " + (i+1));
			per = new Periodicity(REPEAT_EVERY_LAST_WEEK, i + 1);
			get_next(prevDate, per);
		}
		
			
	}
	
	/**
	 * Prints each occurrence from prevDate until 230 days after the current time, along with the
	 * gap from the previous one. A gap of 90061 seconds prints as 1 day, 1 hour and 1 minute.
	 */
	private static void get_next(Date prevDate, Periodicity per)
	{
		Date untilWhen = new Date();
		long time = untilWhen.getTime()+(230 * 86400000L);
		untilWhen.setTime(time);
		
		System.out.println("untilWhen = " + untilWhen.toString());
		Date lastDate = prevDate;
		Date next = prevDate;
		while(next.before(untilWhen))
		{
			// getNext(Date) builds a fresh Calendar on each call, so the Date passed in is not
			// advanced.
			next = per.getNext(next);
			Debug.kcassert(next != null);
			
			long diffSec = (next.getTime() - lastDate.getTime()) / 1000;
			long day = diffSec / 86400;
			long hour = (diffSec % 86400) / 3600;
			long min = ((diffSec % 86400) % 3600) / 60;
			System.out.println("next day = " + next.toString() + ", diff(d/h/m) = " + day + ", " + hour + ", " + min);
			lastDate = next;
		}
	}
	
	/**
	 * temp is now plus the DST offset in milliseconds. When now is in daylight time but temp is
	 * not, the comparison uses the later instant temp rather than now.
	 */
	private boolean isBefore(Date prevDate, Date now)
	{
		Calendar calDate = Calendar.getInstance();
		Date temp = new Date(now.getTime() + calDate.get(Calendar.DST_OFFSET));
		
		calDate.setTime(now);
		
		if (calDate.getTimeZone().inDaylightTime(now) && !calDate.getTimeZone().inDaylightTime(temp))
		{
			return prevDate.before(temp);
		}
		
		return prevDate.before(now);
	}

}
