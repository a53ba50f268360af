/*
 * Rejects numbers that are not above 0 and at most 100, with a fixed error message. A null value
 * passes unchecked.
 */
package com.soltedex.connect.gui.customer.validator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.faces.Validator;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

@Name("PercentageValidator")
@Validator
@BypassInterceptors
@Scope(ScopeType.APPLICATION)
public class PercentageValidator implements javax.faces.validator.Validator
{
	public void validate(FacesContext context, UIComponent component, Object value)
		throws ValidatorException
	{
		if(null == value)
		{
			return;
		}
		Number n = (Number) value;

		boolean error = false;
		// Comparing 0.0 with n gives zero or more when n is at most 0, so 0 and -5 both fail.
		if(Double.valueOf(0.0).compareTo(n.doubleValue()) >= 0)
		{
			error = true;
		}
		// The comparison is negative only when n exceeds 100, so 100 passes and 100.5 fails.
		if(Double.valueOf(100.0).compareTo(n.doubleValue()) < 0)
		{
			error = true;
		}
		if(error)
		{
			String msg = "value must be greater than 0 and less than or equal to 100";
			throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
		}
	}
}
