/*
 * Edit page for one event parameter, taken from the navigator's selected object. setValues writes
 * the submitted name, data type and forward flag into that parameter. The getHtml methods render
 * the same fields back as form inputs, using the same field names that setValues reads.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;

import javax.servlet.http.HttpServletRequest;

public class EventParameterPage extends NewJspPage
{
	private EventParameter param = null;

    //html page field names
    private static final String P_FORWARD = "forwardInd";
    public static final String P_DATA_TYPE = "dataType";


	public EventParameterPage(NewNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
        param = (EventParameter)nav.getSelectedObject();
        // Every later method dereferences param, so the page requires a selected object in the
        // navigator.
        Debug.kcassert(param != null);
	}

	public EventParameter getParameter()
	{
		return param;
	}

    protected void setValues() throws BusinessObjectException
    {
		param.setName(getStringParam("name"));
        param.setDataType(getIntParam(P_DATA_TYPE));
        param.setForwarded(getBoolParam(P_FORWARD));
    }

    public String getHtmlName()
    {
        return getHtmlNameValue("name", param.getName());
    }

    public String getHtmlForwarded()
    {
        boolean checked = param.isForwarded();
        // A read-only parameter gets a disabled forward checkbox.
        boolean disabled = param.isReadOnly();
        return getHtmlNameValue(P_FORWARD, 1L, checked, disabled);
    }

    public String getHtmlDataDropdown()
    {
        // The dropdown lists the parameter's possible data types and marks its current type as
        // selected.
        HashSelect select = new HashSelect(param.getPossibleDataTypes());
        select.allElements();
        select.setSelectedValue(param.getDataType());
        return select.getHTML();
    }


}
