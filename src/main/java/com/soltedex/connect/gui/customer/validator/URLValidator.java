/*
 * Fails a non-blank value that URLLink.validateURLFromGUI does not accept, raising a localized
 * error. Null and blank values pass.
 */
package com.soltedex.connect.gui.customer.validator;

import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.survey.util.KCFacesUtils;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.faces.Validator;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

@Name("URLValidator")
@BypassInterceptors
@Validator
public class URLValidator implements javax.faces.validator.Validator
{
	public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException
	{
		if (null != value)
		{
			// Reads the value as text by concatenation, so any object type is accepted.
			String url = "" + value;
			if (url.trim().length() > 0)
			{
				// Only a return of 1 counts as valid. Every other return code raises the same
				// error.
				if(1 != URLLink.validateURLFromGUI(url))
				{
					String text = KCFacesUtils.i18n("url.error.notValid");
					FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, text, null);
					throw new ValidatorException(msg);
				}
			}
		}
	}

}
