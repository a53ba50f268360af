package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.bl.admin.Preference;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * An AttributeFilter is a filter that represents a statically mapped
 * FilterParameter, which is either a customer attribute value or a company
 * preference value.  The value of a FilterParameter is a String array.  If
 * it's a single value then the array length is 1. 
 */
public class AttributeFilter extends Filter {
	
	private		AttributeList	attributes 	= null;
	private		Attribute		selectedAttribute	= null;
		 
	public AttributeFilter(BaseFilterParameterRow dataRow, BusinessObject tq) {
		super(dataRow, tq);
	}
	
	public AttributeFilter(TargetingQuery tq) {
		super(tq);
	}
	
	public int getType() {
		return 1;
	}
	
	/**
	 * Returns the list of attributes available to this filter's parent object
	 */
	public AttributeList getAttributes() {
		// The list is built on first use and cached. It stays null when the parent is neither a
		// Message nor a TargetingQuery, and a later call tries again.
		if(attributes == null) {
			BusinessObject obj = getParentObject();
			if(obj instanceof Message) {
				attributes = new AttributeList((Message)obj);
			} else if(obj instanceof TargetingQuery) {
				attributes = new AttributeList(this);
			}
		}
			
		return attributes;
	}
	
	/**
	 * Sets the Attribute.
	 * Calling this method automatically clears the values.
	 */
	public void setAttribute(Attribute attribute) {
		Debug.kcassert(attribute != null, "Please enter an attribute.");
		// Setting the same attribute again keeps the current values. Only a change of attribute
		// rewrites the row and clears the values.
		if(selectedAttribute == null || !selectedAttribute.equals(attribute)) {
			AttributeRow row = attribute.getAttributeRow();
			((BaseFilterParameterRow)getDataRow()).setAttribute(row);
			// Old values belong to the previous attribute, so they are cleared before the new
			// attribute is recorded.
			clearValues();
			selectedAttribute = attribute;
		}
	}
	
	/**
	 * Returns the Attribute specified by this model
	 */
	public Attribute getAttribute() {
		if(selectedAttribute == null) {
			AttributeRow row = ((BaseFilterParameterRow)getDataRow()).getAttribute();
			if(row != null) {
				if(row instanceof PreferenceRow) {
					selectedAttribute = new Preference((PreferenceRow)row);
				} else {
					selectedAttribute = new Attribute(row);
				}
			}
		}
		
		return selectedAttribute;
	}
	
	public void setValues(String[] values) throws BadValueException {
		// The check reads the cached field and not getAttribute(), so an attribute that was only
		// loaded from the row does not count until it is set or read.
		Debug.kcassert(selectedAttribute != null, "The attribute must be set before the values are set.");
		// A bounded attribute needs at least one value. An empty array is rejected before anything
		// is stored.
		if(getAttribute().isBounded() && values.length == 0) {
			throw new BadValueException(I18n.get("customer.attribute.error.value.none", Localizer.getBrowserLocale(), new Object[0]));
		}		
		super.setValues(values);
		if(selectedAttribute.isBounded()) {
			// A bounded attribute gets operator 10 for several values and operator 1 for a single
			// value.
			setOperator(values.length > 1 ? 10 : 1);
		}
	}
	
	public String getName() {
		if(getAttribute() != null) {
			return getAttribute().getName();
		} else {
			return "";
		}
	}
	
	public int getDataType() {
		// The data type comes from the selected attribute, including a Preference, only once it is
		// cached. Otherwise the filter's own type is used.
		if ( null != selectedAttribute ) {
			return selectedAttribute.getDataType();  //takes care of Preference
		}
		return super.getDataType();
	}

}
