/*
 * Stand-in for ecruiser.advanced.calendar.DateTimeInput of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.advanced.calendar;

/**
 * A text input for a date and time.
 */
public class DateTimeInput extends DateInput
{
	protected String getDefaultPattern()
	{
		return "yyyy-MM-dd HH:mm";
	}
}
