/*
 * Value page for an attribute filter, where the user picks an attribute, an operator and values.
 * The choice lives in selectedAttribute. The constructor seeds it from the filter, and event 1
 * from the attribute dropdown replaces it, resets the operator and clears the value workspace.
 * setValues writes the attribute and the ignore-case flag to the filter. For a bounded attribute
 * it then maps the checked box indexes to values; otherwise it leaves value handling to
 * FilterValPage.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class FilterValAttributePage extends FilterValPage 
{
	private HtmlSelect attribSelect = null;
	private Attribute selectedAttribute = null;
	private boolean selectedAttributeChanged = false; // don't check boxes for first load	

	public FilterValAttributePage(NewNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		selectedAttribute = getAttFilter().getAttribute();
	}
	
	protected void setValues() throws BusinessObjectException
	{
		getAttFilter().setAttribute(selectedAttribute);
		boolean ignoreCheckbox = getBoolParam("ignore", false);
		getAttFilter().setIgnoreCase(ignoreCheckbox);
		
		if ( selectedAttribute.isBounded() ) 
		{
			// Each checked box submits its position in the bounded value list. For example, boxes
			// 0 and 2 over values A, B, C give the values A and C, and values is then read back
			// from the filter.
			int[] indexes = getArrayIntParam("index");
			String[] vals = new String[indexes.length];
			for ( int i = 0; i < indexes.length; i++) 
			{
				vals[i] = (String) getBoundedValues().elementAt( indexes[i] );
			}
			filter.setValues(vals);
			values = filter.getValues();
		}
		else 
		{
			super.setValues(); // only set values in super when not bounded
		}
	}
	
	public void processEvent(GoNoUpdateEvent ev) 
	{
		selectedAttribute = null; // no nav object coming in, don't default
		// Cleared so that boxes are checked from the filter's stored values again.
		selectedAttributeChanged = false;
		super.processEvent(ev);
	}
	
	public void processEvent(UIEvent ev)
	{
		switch ( ev.getParam1AsInt() )
		{
			case 1: // attribute changed
				selectedAttributeChanged = true;
				// The option key is the attribute's position in the sorted list, as assigned when
				// the dropdown is built.
				selectedAttribute = (Attribute) attribSelect.getObject( getStringParam("attribute") );
				selectedOperator = 0;
				values = null; // clear workspace
				break;
			default:
				super.processEvent(ev);
		}
	}
	
	public String getHtmlBoundValues(int index)
	{
		Object val = getBoundedValues().elementAt(index);
		
		// check the box only if already selected and the attribute wasn't changed
		boolean checked = (!selectedAttributeChanged && filter.getValues().contains(val));
		boolean disabled = false;
			
		return getHtmlNameValue("index", index, checked, disabled);
	}
	
	public String getHtmlAttributeSelectName()
	{
		boolean disabled = false;
		return getHtmlNameValue("attribute", null, disabled);
	}
	
	public HtmlSelect getHtmlAttributeSelect()
	{
		if ( attribSelect == null )
		{
			// Built once per page instance from the filter's attributes sorted by name, so option
			// i is the i-th attribute after sorting.
			attribSelect = new HtmlSelect();
			
			AttributeList list = getAttFilter().getAttributes();
			list.sort( new CompareByName() );
			Attribute attrib = null;
			for ( int i = 0; i < list.size(); i++ )
			{	
				attrib = (Attribute) list.elementAt(i);
				attribSelect.addElement( attrib.getName(), i, attrib);
			}
		}
		
		// default to first element on first load
		if ( selectedAttribute == null )
			selectedAttribute = (Attribute) attribSelect.getObject("0");
		
		attribSelect.setSelectedObject(selectedAttribute); // newly selected when object gotten
		return attribSelect;
	}
	
	
	public VArray getBoundedValues()
	{ 
		// After a GoNoUpdateEvent, selectedAttribute stays null until getHtmlAttributeSelect
		// defaults it, so that method must run before this one.
		Debug.kcassert( selectedAttribute != null, "need to select attribute first!");
		return selectedAttribute.getBoundedValues();
	}
	
	public int getDataType() 
	{
		Debug.kcassert( selectedAttribute != null, "need to select attribute first!");
		return selectedAttribute.getDataType();
	}
	
	
	public AttributeFilter getAttFilter() 
	{
		return (AttributeFilter) getFilter();
	}
	
	public HtmlSelect getHtmlOperatorSelect() 
	{
		HtmlSelect sel = super.getHtmlOperatorSelect();
		
		// For data type 3, the Starts with operator is removed from the choices.
		if ( getDataType() == 3 )
			sel.suppressElement("Starts with");
		
		return sel;
	}
	

	public boolean hasBoundedValues()
	{
		// Requires selectedAttribute to be set, under the same ordering rule as getBoundedValues.
		return selectedAttribute.isBounded();
	}

}
