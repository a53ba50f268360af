/*
 * Formats the time part of a Date for display. An optional child parameter named "style" chooses
 * between the short and the default localized form. Converting text back to a value is
 * unsupported. Null renders as the localized "not.set" message, and a value that is not a Date
 * throws IllegalArgumentException.
 */
package com.soltedex.connect.gui.campaign.converter;

import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.Date;
import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.faces.Converter;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

@Name("localizerTimeConverter")
@Converter
@BypassInterceptors
@Scope(ScopeType.APPLICATION)
public class LocalizerTimeConverter implements javax.faces.convert.Converter {
    /**
     * {@inheritDoc}
     */
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        // Works only for output, so this converter cannot serve an input component.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        if (null == value) {
            return KCFacesUtils.i18n("not.set");
        } else if (! (value instanceof Date)) {
            throw new IllegalArgumentException("value should be of type java.util.Date");
        }
        boolean shortTimeStyle = false;
        // Every child is scanned with no break, so when several style parameters exist the last
        // one wins. For example, a parameter named STYLE with value "Short" selects the short
        // form.
        for (UIComponent uiComponent : component.getChildren()) {
            if (uiComponent instanceof UIParameter
                    && "style".equalsIgnoreCase(((UIParameter) uiComponent).getName())) {
                // Concatenating with "" turns a null parameter value into "null", which avoids a
                // NullPointerException and selects the default form.
                shortTimeStyle = "short".equalsIgnoreCase("" + ((UIParameter) uiComponent).getValue());
            }
        }
        Locale locale = context.getViewRoot().getLocale();
        Date time = (Date) value;
        if (shortTimeStyle) {
            return Localizer.getLocalizedTimeShort(time, locale);
        } else {
            return Localizer.getLocalizedTime(time, locale);
        }
    }
}
