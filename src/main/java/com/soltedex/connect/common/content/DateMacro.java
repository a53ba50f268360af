package com.soltedex.connect.common.content;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A class to format a date.
 */

public class DateMacro extends Macro {
	public void DateMacro() {
	}

	public VArray getBasicFields() {
		return new VArray(0);
	}

	public String calculate() {
		return CRMTime.getCurrentDate().toString();
	}

	public String calculate(String format) {
		Date dt = CRMTime.getCurrentDate();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(dt);
	}

	public String calculate(String datetime, String format) {
		// A result of 0 may be the default; retry with another default to tell them apart
		long dt = Numbers.getLong(datetime, 0);
		if (dt == 0) {
			dt = Numbers.getLong(datetime, -1);
			// Unparsable input gives null; the value of a literal "-1" is also treated as
			// unparsable here.
			if (dt == -1) {
				return null;
			}
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// The parsed number is used as epoch milliseconds.
		Date dtval = new Date(dt);
		return sdf.format(dtval);
	}

	public String calculate(String datetime, String format, String tzId) {

		Date dtval = null;
		// The word "now", in any case, selects the current time instead of a millisecond value.
		if ("now".equalsIgnoreCase(datetime)) {
			dtval = CRMTime.getCurrentDate();
		} else {
			// A result of 0 may be the default; retry with another default to tell them apart
			long dt = Numbers.getLong(datetime, 0);
			if (dt == 0) {
				dt = Numbers.getLong(datetime, -1);
				if (dt == -1) {
					return null;
				}
			}
			dtval = new Date(dt);
		}

		// An unrecognised zone ID makes TimeZone fall back to GMT rather than failing.
		TimeZone timezone = TimeZone.getTimeZone(tzId);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(timezone);
		return sdf.format(dtval);
	}
}
