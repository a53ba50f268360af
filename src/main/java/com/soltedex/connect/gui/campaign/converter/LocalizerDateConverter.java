/*
 * Formats dates for display in JSF pages using the view root's locale. It works only for output,
 * since converting text back to a value throws. Null shows the localized "not.set" message, and a
 * value that is not a Date falls back to its toString.
 */
package com.soltedex.connect.gui.campaign.converter;

import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.faces.Converter;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

/**
 * 本地化日期转换器
 */
@Name("localizerDateConverter")
@Converter
@BypassInterceptors
@Scope(ScopeType.APPLICATION)
public class LocalizerDateConverter implements javax.faces.convert.Converter {
    /**
     * {@inheritDoc}
     */
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        // Parsing is unsupported, so this converter cannot serve an input component.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        if (null == value) {
            return KCFacesUtils.i18n("not.set");
        } else if (value instanceof Date) {
            return Localizer.getLocalizedDate((Date) value, context.getViewRoot().getLocale());
        } else {
            return value.toString();
        }
    }
}
