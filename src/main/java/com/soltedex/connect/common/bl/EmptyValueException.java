/*
 * Reports an empty value with a message localized for the browser locale; the field initializer
 * runs before either constructor body.
 */
package com.soltedex.connect.common.bl;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class EmptyValueException extends BusinessObjectException
{
	private String msg = I18n.get("edit.error.database", Localizer.getBrowserLocale(), new Object[0]);

	public EmptyValueException()
	{
	}

	public EmptyValueException(String fieldName)
	{
		/* Not localizable */
		msg = fieldName + msg + '.';
	}

	/**
	 * @return String describing the EXCEPTION
	 */

	public String getMessage()
	{
		return msg;
	}
}
