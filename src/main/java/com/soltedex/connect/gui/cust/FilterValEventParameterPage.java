/*
 * Value page for an event parameter filter. selectedParameter starts from the filter and is
 * replaced when the parameter dropdown fires event 7, which also resets the operator and clears
 * the value workspace. setValues writes the parameter and the ignore-case flag to the filter, then
 * lets FilterValPage handle the operator and values. The data type used for the operator choices
 * follows the selected parameter.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.tq.EventParameterFilter;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class FilterValEventParameterPage extends FilterValPage
{
	private HtmlSelect eventParameterSelect = null;
	private EventParameter selectedParameter = null;

	public FilterValEventParameterPage(NewNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		selectedParameter = getEventParameterFilter().getEventParameter();
	}

	protected void setValues() throws BusinessObjectException
	{
		getEventParameterFilter().setEventParameter(selectedParameter);
		boolean ignoreCheckbox = getBoolParam("ignore", false);
		getEventParameterFilter().setIgnoreCase(ignoreCheckbox);
     	super.setValues();
	}

	public void processEvent(GoNoUpdateEvent ev)
	{
		selectedParameter = null; // no nav object coming in, don't default
		super.processEvent(ev);
	}

	public void processEvent(UIEvent ev)
	{
		switch ( ev.getParam1AsInt() )
		{
			case 7: // event parameter changed
                // The option key is the parameter's list position, as assigned when the dropdown
                // is built.
                selectedParameter = (EventParameter) eventParameterSelect.getObject( getStringParam("eventparameter") );
				selectedOperator = 0;
				values = null; // clear workspace
				break;
			default:
				super.processEvent(ev);
		}
	}




	public String getHtmlEventParameterSelectName()
	{
		boolean disabled = false;
		return getHtmlNameValue("eventparameter", null, disabled);
	}

	public HtmlSelect getHtmlEventParameterSelect()
	{
		if ( eventParameterSelect == null )
		{
			// Built once per page instance, in list order without sorting, so option i is the i-th
			// event parameter.
			eventParameterSelect = new HtmlSelect();

            EventParameterList list = getEventParameterFilter().getEventParameters();
			EventParameter attrib = null;
			for ( int i = 0; i < list.size(); i++ )
			{
				attrib = (EventParameter) list.elementAt(i);
				eventParameterSelect.addElement( attrib.getName(), i, attrib);
			}
		}

		// default to first element on first load
		if ( selectedParameter == null )
			selectedParameter = (EventParameter) eventParameterSelect.getObject("0");

		eventParameterSelect.setSelectedObject(selectedParameter); // newly selected when object gotten
		return eventParameterSelect;
	}


	public int getDataType()
	{
		// After a GoNoUpdateEvent, selectedParameter is null until getHtmlEventParameterSelect
		// defaults it, so that method must run first.
		Debug.kcassert( selectedParameter != null, "need to select EventParameter first!");
		return selectedParameter.getDataType();
	}


	public EventParameterFilter getEventParameterFilter()
	{
		return (EventParameterFilter) getFilter();
	}

	public HtmlSelect getHtmlOperatorSelect()
	{
		HtmlSelect sel = super.getHtmlOperatorSelect();

		// As on the attribute page, data type 3 loses the Starts with operator.
		if ( getDataType() == 3 )
			sel.suppressElement("Starts with");

		return sel;
	}



}
