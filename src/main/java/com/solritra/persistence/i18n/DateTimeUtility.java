package com.solritra.persistence.i18n;

import com.solritra.persistence.LocalizedException;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A localized date parser.
 */
public final class DateTimeUtility
{
	private DateTimeUtility()
	{
	}

	/**
	 * Reads a date, with or without a time, written in the short style of the default locale or
	 * in the ISO style "yyyy-MM-dd[ HH:mm:ss]". The whole text must be the date: "2024-01-05x" is
	 * refused.
	 *
	 * @param dateString the text
	 * @return the date
	 * @exception LocalizedException if the text is null or no date
	 */
	public static Date string2Date(String dateString) throws LocalizedException
	{
		if (dateString != null)
		{
			String text = dateString.trim();
			// New formats are made on each call because DateFormat instances keep parse state. The
			// locale's short styles are tried before the ISO ones.
			DateFormat[] formats = {
				DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT),
				DateFormat.getDateInstance(DateFormat.SHORT),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
				new SimpleDateFormat("yyyy-MM-dd") };
			for (int i = 0; i < formats.length; i++)
			{
				// A strict parse refuses, e.g., month 13 instead of rolling it into the next year.
				formats[i].setLenient(false);
				ParsePosition position = new ParsePosition(0);
				Date date = formats[i].parse(text, position);
				// With a ParsePosition, a failed parse gives null instead of throwing. The index
				// check refuses trailing text.
				if (date != null && position.getIndex() == text.length())
				{
					return date;
				}
			}
		}
		// Null text, and text no format reads, both end here. The argument is the text before
		// trimming.
		throw new LocalizedException(IMiscStringResourceCodes.UIX_DateTimeUtility_UnableToParseDate, dateString);
	}
}
