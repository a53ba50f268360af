/*
 * Converts a relative date setting into epoch milliseconds or into a SQL timestamp expression.
 * Both converters accept the same strings: "0" means now, "+N" or "-N" is an offset parsed by
 * getMinuteOffset, and anything else is read as absolute milliseconds. A value that is not numeric
 * after its sign and unit letter causes a NumberFormatException from the Long constructor.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.Database;

import java.sql.Timestamp;
import java.util.Date;

public class TQDateValues extends CRMObject
{
	/**
	 * Marks a "-" day count above 10000, which tells the caller to parse the whole string, sign
	 * included, as absolute milliseconds.
	 */
	static final int				NEGATIVE_ABSOLUTE			= -1;

	private TQDateValues()
	{
		super();
	}

	/**
	 * Examples: "+h2" gives dateTime plus 120 minutes, "-3" gives 4320 minutes earlier, and
	 * "-20000" falls through and returns -20000 milliseconds.
	 */
	static final long getLongDate(String value, long dateTime)
	{
		if (value.equals("0")) {
			return dateTime;
		}

		if (value.startsWith("+")) {

			return CRMTime.addMinutesToDate(new Date(dateTime),
											getMinuteOffset(
													value.substring(1),
													false)).getTime();
		}

		if (value.startsWith("-")) {

			int minutes = getMinuteOffset(value.substring(1), true);

			if (minutes != NEGATIVE_ABSOLUTE) {

				return CRMTime.addMinutesToDate(
						new Date(dateTime),
						-1 * minutes).getTime();
			}
		}

		Long millis = new Long(value);

		return millis.longValue();
	}

	/**
	 * Follows the same rules as getLongDate, but builds SQL text relative to the database's
	 * SYSDATE instead of a given time.
	 */
	static final String getTimestampString(String value)
	{
		if (value.equals("0")) {
			return Database.SYSDATE;
		}

		if (value.startsWith("+")) {

			return Database.getSQLFunction()
				   .addTime(Database.SYSDATE,
							 getMinuteOffset(value.substring(1),
											 false),
							 "minutes");
		}

		if (value.startsWith("-")) {

			int minutes = getMinuteOffset(value.substring(1), true);

			if (minutes != NEGATIVE_ABSOLUTE) {

				return Database.getSQLFunction().subTime(
						Database.SYSDATE, minutes, "minutes");
			}
		}

		Long millis = new Long(value);

		return Database.toString(new Timestamp(millis
											   .longValue()));
	}

	/**
	 * Examples: "m30" gives 30, "h2" gives 120 and "2" gives 2880 (2 × 60 × 24). The unit letter
	 * is checked after lowercasing, so "M30" also means minutes.
	 */
	private static int getMinuteOffset(String value, boolean reverseSign)
	{
		// If no time units are specified, we assume days
		// If time units are explicitly specified, we assume they are either
		// hours or minutes. NOTE: we assume the qualifier is only one letter!

		int minutes = 0;
		Long units = null;
		if (value.toLowerCase().startsWith("m")) {
			units = new Long(value.substring(1));
			minutes = units.intValue();
		}
		else if (value.toLowerCase().startsWith("h")) {
			units = new Long(value.substring(1));
			minutes = units.intValue() * 60;
		}
		else {
			units = new Long(value);
			// large day counts after "-" are treated as an absolute value
			if ((units.longValue() > 10000L)
				&& (reverseSign)) {
				return TQDateValues.NEGATIVE_ABSOLUTE;
			}
			minutes = units.intValue() * 60 * 24;
		}
		return minutes;
	}
}
