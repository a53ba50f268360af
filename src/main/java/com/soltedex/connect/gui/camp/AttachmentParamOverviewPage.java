/*
 * Lists the parameters of the navigator's selected message attachment and routes the user to the
 * edit page for a chosen or new parameter. Construction clears the navigator's selected object, so
 * the next edit page starts a new parameter unless a list row is picked through the
 * ListSelectAndGoEvent handler. The UIEvent handler either switches the target page by parameter
 * type or deletes a parameter by index, and getNextPage or getNextPageGivenParamIndex report which
 * JSP to open. For event-based campaigns the page also exposes the event's forwarded parameters,
 * and it becomes read-only with the message unless the navigator overrides that.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.AttachmentParameter;
import com.soltedex.connect.common.bl.conversation.AttachmentParameterList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class AttachmentParamOverviewPage extends NewJspPage {
	
	public static final String	P_TYPE = "type";
	/**
	 * Values of the first UIEvent parameter: TYPE_CHANGE picks an edit page by type, DELETE
	 * removes the parameter whose position is the second value.
	 */
	public static final int		TYPE_CHANGE = 1;
	public static final int		DELETE = 2;
	public static final int		NEW = -1;
	
	private Campaign			_mCamp;	
	private MessageAttachment 	_msgAttach;
	private String				_mNextPage;
	private HtmlSelect			_mTypeSelect;
	private CampNavigator		_mNav;
	private int					_mType;
	
	public AttachmentParamOverviewPage( CampNavigator nav, HttpServletRequest request )
	{
		super (nav, request);
		_mCamp = null;
		_msgAttach = null;
		// The default target matches the only type offered in the select, so a new parameter opens
		// the customer-attribute page.
		_mNextPage = "attachmentAttrParam.jsp"; 
		_mTypeSelect = new HtmlSelect();
		_mNav = null;
		_mType = 0;
		
		_mCamp = nav.getCampaign();
		_mNav = nav;
		nav.setSelectedObject(null);

		_msgAttach = nav.getSelectedAttachment();
			
		// only the customer attribute type (1) is offered
		_mTypeSelect.addElement("Customer Attribute", 1);
		_mTypeSelect.setSelectedValue(1L);
		_mType = 1;
	}
	
	/**
	 * The row index is used as a position in getAttachmentParams, so rows must be shown in that
	 * list's order.
	 */
	public void processEvent( ListSelectAndGoEvent ev ){
		
		int index = ev.getIndex();
		BusinessObjectList param_list = getAttachmentParams();
		AttachmentParameter param = (AttachmentParameter)param_list.elementAt(index);
		_mNav.setSelectedObject(param);
	}
	
	protected void setValues ()
	throws BusinessObjectException
	{
	}
	
	public boolean ifShowEventParam()
	{
		return _mCamp.isEventBased();
	}
	
	/**
	 * Returns null rather than an empty list when the campaign has no event.
	 */
	public BusinessObjectList getEventParams()
	{
		Event evt = _mCamp.getEvent();
		if ( evt != null )
		{
			EventParameterList list = evt.getParameters();
			
			//filter out unforwarded ones
			BusinessObjectList ret_list = new BusinessObjectList();
			for ( int i=0; i<list.size(); i++ )
			{
				EventParameter param = (EventParameter)list.elementAt(i);
				if ( param.isForwarded() ) {
					ret_list.addObjectToList(param);
				}
			}
			return ret_list;
		}
		return null;
	}
	
	public AttachmentParameterList getAttachmentParams()
	{
		return _msgAttach.getParameters();
	}
	
	public String getFilterName( AttachmentParameter param )
	{
		return param.getFilterName();
	}
	
	public boolean isMessageReadOnly()
	{
		Message msg = _mNav.getMessage();
		return msg.isReadOnly();
	}
	
	public HtmlSelect getTypeSelect()
	{
		return _mTypeSelect;
	}
	
	
	public void processEvent( UIEvent ev )
	{
		int operation = ev.getParam1AsInt();
		if ( operation == AttachmentParamOverviewPage.TYPE_CHANGE )
		{
			int type = getIntParam(P_TYPE);
			_mType = type;
			// Types 1 to 5 each map to their own JSP; any other value only updates _mType, leaving
			// the target page and the selection as they were.
			switch (type)
			{
				case 1:
					_mNextPage = "attachmentAttrParam.jsp";
					_mTypeSelect.setSelectedValue(1L);
					break;
				case 2:
					_mNextPage = "messageRecencyParam.jsp";
					_mTypeSelect.setSelectedValue(2L);
					break;
				case 3:
					_mNextPage = "messageFrequencyParam.jsp";
					_mTypeSelect.setSelectedValue(3L);
					break;
				case 4:
					_mNextPage = "messageConversionParam.jsp";
					_mTypeSelect.setSelectedValue(4L);
					break;
				case 5:
					_mNextPage = "messageMonetaryParam.jsp";
					_mTypeSelect.setSelectedValue(5L);
					break;
			} 
		}
		else if ( operation == AttachmentParamOverviewPage.DELETE )
		{
			// The second event value is the position of the parameter to remove from the
			// attachment's list.
			int index = ev.getParam2AsInt();
			AttachmentParameterList list = _msgAttach.getParameters();
			list.deleteElement( index );	
		}
	}
	
	public String getNextPage()
	{
		return _mNextPage;
	}
	
	/**
	 * Reads the stored type of the parameter at that position and also records the matching JSP as
	 * the next page; for a type outside 1 to 5 the previously set page is returned.
	 */
	public String getNextPageGivenParamIndex ( int index ) {
		BusinessObjectList list = _mNav.getSelectedAttachment().getParameters();
		AttachmentParameter param = (AttachmentParameter)list.elementAt(index);
		int type = param.getType();
		switch (type)
		{
			case 1:
				_mNextPage = "attachmentAttrParam.jsp";
				break;
			case 2:
				_mNextPage = "messageRecencyParam.jsp";
				break;
			case 3:
				_mNextPage = "messageFrequencyParam.jsp";
				break;
			case 4:
				_mNextPage = "messageConversionParam.jsp";
				break;
			case 5:
				_mNextPage = "messageMonetaryParam.jsp";
				break;
		}
		return _mNextPage;
	}
	
	public boolean isPageReadOnly()
	{	
		// also read-only while the message is read-only, unless overridden
		boolean ret = super.isPageReadOnly();
		// A read-only result from the base class wins without consulting the message.
		if (ret) {
			return ret;
		} else {
			if ((_mNav.getMessage().isReadOnly()) && (!(_mNav.isOverrideReadOnly()))) {
				return true;
			}	else {
				return false;
			}
		}
	}	

}
