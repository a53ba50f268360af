/*
 * Converts between java.util.Date and text in both directions, using the date-time pattern that
 * Localizer supplies for the view root's locale. Both directions build the formatter the same way,
 * so text produced by getAsString parses back under the same locale.
 */
package com.soltedex.connect.gui.campaign.converter;

import com.soltedex.connect.gui.lib.Localizer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.faces.Converter;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

/**
 * 本地化日期时间格式转换器
 */
@Name("localizerDateTimeConverter")
@Converter
@BypassInterceptors
@Scope(ScopeType.APPLICATION)
public class LocalizerDateTimeConverter implements javax.faces.convert.Converter {
    /**
     * {@inheritDoc}
     */
    public Object getAsObject(FacesContext facesContext, UIComponent uiComponent, String value) {
        // Blank or whitespace-only input becomes null rather than a parse error.
        if (null == value || value.trim().length() == 0) {
            return null;
        }

        Locale locale = facesContext.getViewRoot().getLocale();
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // this converter is application-scoped.
        SimpleDateFormat df = new SimpleDateFormat(Localizer.getDateTimeFormatterString(locale), locale);
        try {
            return df.parse(value);
        } catch (ParseException e) {
            // Wrapping the error in ConverterException lets JSF report a conversion failure for
            // the component.
            throw new ConverterException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getAsString(FacesContext facesContext, UIComponent uiComponent, Object value) {
        // Null renders as null here, not as the "not.set" text that the date and time converters
        // show.
        if(null == value)  {
            return null;
        }
        else if (!( value instanceof Date))  {
            throw new IllegalStateException("invalid value type, must be java.util.Date");
        }
        Locale locale = facesContext.getViewRoot().getLocale();
        SimpleDateFormat df = new SimpleDateFormat(Localizer.getDateTimeFormatterString(locale), locale);
        return df.format((Date)value);
    }
}
