/*
 * Exception whose message is fixed when it is built, either as the given error code or as
 * localized text from I18n in the browser locale; getMessage returns that text and ignores the
 * superclass message.
 */
package com.soltedex.connect.common.bl;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class BadValueException extends BusinessObjectException {

    private String msg = null;
    private String param1 = null;
    private String param2 = null;
    private String param3 = null;

    public BadValueException(String errorCode) {
        msg = errorCode;
    }
    public BadValueException(String fieldName, String badValue) {
        param1 = fieldName;
        param2 = badValue;
        // A null or empty bad value gets the prompt-to-enter text with the field name only;
        // otherwise the message names the value first and the field second.
        if (badValue != null && !badValue.equals("")) {
            msg = I18n.get("error.value.field", Localizer.getBrowserLocale(), new Object[] { badValue, fieldName});
        }
        else {
            msg = I18n.get("error.value.enter", Localizer.getBrowserLocale(), new Object[] { fieldName });
        }
    }
    public BadValueException(String fieldName, String badValue, String objectType) {
        param1 = fieldName;
        param2 = badValue;
        param3 = objectType;
        if (badValue != null && !badValue.equals("")) {
            msg = I18n.get("error.value.field", Localizer.getBrowserLocale(), new Object[] { badValue, fieldName});
        }
        else {
            // This constructor's prompt also names the object type after the field name.
            msg = I18n.get("error.value.field.enter", Localizer.getBrowserLocale(), new Object[] {fieldName, objectType});
        }
    }

    public String getMessage() {
        return msg;
    }
    public String getParam1() {
        return param1;
    }
    public String getParam2() {
        return param2;
    }
}
