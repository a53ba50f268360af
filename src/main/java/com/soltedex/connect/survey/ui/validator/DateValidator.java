/*
 * Rejects a field value that cannot be parsed as a date string by reporting the invalid-date
 * message.
 */
package com.soltedex.connect.survey.ui.validator;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.i18n.DateTimeUtility;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.sql.Timestamp;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

public class DateValidator implements Validator
{
    public void validate(FacesContext facesContext, UIComponent uiComponent, Object value)
            throws ValidatorException
    {
        String dateString = (String)value;
        Timestamp defVal = null;
        try
        {
            // A LocalizedException from parsing leaves defVal null, and the check below turns that
            // into a validation error. The Timestamp built here serves only as a marker that
            // parsing succeeded.
            defVal = new Timestamp(DateTimeUtility.string2Date(dateString).getTime());
        }
        catch (LocalizedException e)
        {
            // do nothing
        }
        if (defVal == null)
        {
            throw new ValidatorException(KCFacesUtils
                    .createErrorMessage("com.soltedex.kcsurvey.InvalidDateString"));
        }
    }
}
