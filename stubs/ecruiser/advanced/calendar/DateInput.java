/*
 * Stand-in for ecruiser.advanced.calendar.DateInput of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.advanced.calendar;

import java.util.TimeZone;

import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.DateTimeConverter;

import ecruiser.component.ElementState;
import ecruiser.component.Input;

/**
 * A text input for a date, converted with a date pattern unless a converter is set.
 */
public class DateInput extends Input
{
	private String pattern;

	public String getRendererType()
	{
		return "DateInput";
	}

	/**
	 * @return the date pattern, such as "yyyy-MM-dd"
	 */
	public String getPattern()
	{
		String value = (String) checkValueBinding("pattern", pattern);
		return value != null ? value : getDefaultPattern();
	}

	/**
	 * @param pattern the date pattern (java.text.SimpleDateFormat)
	 */
	public void setPattern(String pattern)
	{
		setDirty(isDirty() || ElementState.changed(this.pattern, pattern));
		this.pattern = pattern;
	}

	/**
	 * @return the pattern used when none is set
	 */
	protected String getDefaultPattern()
	{
		return "yyyy-MM-dd";
	}

	/**
	 * @return the converter set, else a date converter for the pattern in the default time zone
	 */
	public Converter getConverter()
	{
		Converter converter = super.getConverter();
		if (converter == null)
		{
			DateTimeConverter dates = new DateTimeConverter();
			dates.setPattern(getPattern());
			dates.setTimeZone(TimeZone.getDefault());
			converter = dates;
		}
		return converter;
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), pattern };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		pattern = (String) values[1];
	}
}
