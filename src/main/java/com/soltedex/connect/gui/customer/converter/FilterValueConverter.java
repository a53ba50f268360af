/*
 * Converts filter values between the browser locale's number format and plain form. The conversion
 * uses the type of a Filter passed in a child parameter named filter on the component. Without
 * that parameter, both directions return null.
 */
package com.soltedex.connect.gui.customer.converter;

import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.faces.Converter;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

@Name("filterValueConverter")
@Converter
@BypassInterceptors
@Scope(ScopeType.APPLICATION)
public class FilterValueConverter implements javax.faces.convert.Converter
{
	private static final String PARAMETER__FILTER = "filter";

	/**
	 * Converts the localized value to a normal decimal.
	 */
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		Locale locale = Localizer.getBrowserLocale();
		Filter filter = getFilterFromComponentParameters(component);

		if(null != filter)
		{
			// Passes the text, the browser locale and the filter's type to Localizer, which
			// returns the plain value.
			return Localizer.getLocalizedToNormal(value, locale, filter.getType());
		}

		return null;
	}

	/**
	 * Converts the normal decimal value to a localized decimal.
	 */
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		Locale locale = Localizer.getBrowserLocale();
		Filter filter = getFilterFromComponentParameters(component);

		if(null != filter && null != value)
		{
			// A null value also yields null. Any other value is first turned into text by
			// concatenation, so a Double 1.5 becomes "1.5" before it is localized.
			return Localizer.getLocalizedNumberValue("" + value, locale, filter.getType());
		}

		return null;
	}

	private Filter getFilterFromComponentParameters(UIComponent component)
	{
		Filter filter = null;

		for(Object child : component.getChildren())
		{
			// The name is matched ignoring case. If several children match, the last one wins,
			// because the loop keeps going.
			if((child instanceof UIParameter) &&  PARAMETER__FILTER.equalsIgnoreCase(((UIParameter) child).getName()))
			{
				filter = (Filter) ((UIParameter) child).getValue();
			}
		}

		return filter;
	}
}
