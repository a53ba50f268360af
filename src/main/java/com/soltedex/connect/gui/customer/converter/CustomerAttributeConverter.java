/*
 * Converts attribute and preference choices to and from strings of the form type-id. getAsString
 * writes exactly the format that getAsObject reads back.
 */
package com.soltedex.connect.gui.customer.converter;

import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.Preference;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.faces.Converter;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

@Name("CustomerAttributeConverter")
@BypassInterceptors
@Converter
public class CustomerAttributeConverter implements javax.faces.convert.Converter
{
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		if(null == value)
		{
			return null;
		}
		try
		{
			// For "attribute-42", the parts are "attribute" and "42", and row 42 is fetched from
			// AttributeTable and wrapped in an Attribute.
			String[] parts = value.split("-");
			String objectType = parts[0];
			Long objectId = Long.valueOf(parts[1]);
			Attribute result;
			if("attribute".equals(objectType))
			{
				AttributeRow row = (AttributeRow) AttributeTable.getInstance().getRow(objectId.longValue());
				result = new Attribute(row);
			}
			else if("preference".equals(objectType))
			{
				PreferenceRow row = (PreferenceRow) PreferenceTable.getInstance().getRow(objectId.longValue());
				result = new Preference(row);
			}
			else
			{
				// Any other prefix is rejected. A non-numeric id surfaces as a ConverterException
				// wrapping the NumberFormatException.
				throw new ConverterException("invalid object type, only attribute or preference allowed");
			}
			return result;
		}
		catch(NumberFormatException ne)
		{
			throw new ConverterException(ne);
		}
	}

	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		if(null == value)
		{
			return null;
		}
		// Preference is tested first because a Preference is also an Attribute, as the assignment
		// in getAsObject shows. Reversing the two tests would write every preference with the
		// attribute prefix.
		if(value instanceof Preference)
		{
			return "preference-" + ((Attribute) value).getID();
		}
		else if(value instanceof Attribute)
		{
			return "attribute-" + ((Attribute) value).getID();
		}
		else
		{
			throw new IllegalArgumentException("invalid value passed to converter");
		}
	}
}
