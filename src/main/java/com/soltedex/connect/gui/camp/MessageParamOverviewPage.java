/*
 * Page bean for the list of a message's parameters. The constructor clears the navigator's
 * selection and fills a type drop-down with entries of value 1, 2, 3 and 5, preselecting 1.
 * Choosing a row stores that parameter as the navigator's selection so the edit page works on it;
 * with nothing selected, the parameter page's constructor creates a new parameter instead.
 * _mNextPage holds the JSP for the next step. Both the type-change event and
 * getNextPageGivenParamIndex overwrite it, and getNextPage returns whichever value was set last.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class MessageParamOverviewPage
       extends NewJspPage
{
	public static final String       P_TYPE            = "type";
	public static final int          TYPE_CHANGE       = 1;
	public static final int          DELETE            = 2;

	public static final int          NEW               = -1;

	private Campaign                 _mCamp            = null;
	private Interaction              inter             = null;
	private String                   _mNextPage        = "messageAttrParam.jsp";
	private HtmlSelect               _mTypeSelect      = new HtmlSelect();
	private CampNavigator                   _mNav        	  = null;
	private int						_mType			  = 0;

	public MessageParamOverviewPage(CampNavigator nav, HttpServletRequest request)
	{
		super(nav, request);

		_mCamp = nav.getCampaign();
		_mNav = nav;
		// With no selection, a parameter page opened next starts a new parameter rather than
		// editing the previous one.
		nav.setSelectedObject(null);

		inter = nav.getInteraction();

		_mTypeSelect.addElement(I18n.get("message.content.parameter.type.label.customerAttribute", this.loc),
		                        1);

		_mTypeSelect.addElement(I18n.get("message.content.parameter.type.label.recencyStatistics", this.loc),
		                        2);

		_mTypeSelect.addElement(I18n.get("message.content.parameter.type.label.frequencyStatistics", this.loc),
		                        3);

		_mTypeSelect.addElement(I18n.get("message.content.parameter.type.label.monetaryValueStatistics", this.loc),
		                       	 5); 

		_mTypeSelect.setSelectedValue(1L);
		_mType = 1;

	}

	public void processEvent(ListSelectAndGoEvent ev)
	{
		int index = ev.getIndex();

		BusinessObjectList param_list = getMessageParams();
		// The event index is a position in the message's parameter list as it is returned now, so
		// it must match the order in which the list was shown.
		MessageParameter param = (MessageParameter)param_list.elementAt(index);
		
		_mNav.setSelectedObject(param);
	}

	protected void setValues() throws BusinessObjectException
	{
		
	}
	
	public boolean ifShowEventParam()
	{
		return _mCamp.isEventBased();
	}

	public BusinessObjectList getEventParams()
	{
		Event evt = _mCamp.getEvent();
		if (evt != null)
		{
			EventParameterList list = evt.getParameters();
			
			/*
			 * Only forwarded parameters are returned
			 */
			
			BusinessObjectList ret_list = new BusinessObjectList();
			
			// Only forwarded parameters are copied, in their original order. An event with none
			// gives an empty list, while a campaign with no event gives null.
			for (int i = 0 ; i < list.size() ; i++)
			{
				EventParameter param = (EventParameter)list.elementAt(i);
				if (param.isForwarded())
				{
					ret_list.addObjectToList(param);
				}
			}
			
			return ret_list;
		}

		return null;
	}

	public BusinessObjectList getMessageParams()
	{
		Message msg = inter.getMessage();

    return msg.getParameters();
	}

	public String getFilterName(MessageParameter param)
	{
		return param.getFilterName();
	}

	public boolean isMessageReadOnly()
	{
		Message msg     = inter.getMessage();

		return msg.isReadOnly();
	}

	public HtmlSelect getTypeSelect()
	{
		return _mTypeSelect;
	}

	public void processEvent(UIEvent ev)
	{
		int operation = ev.getParam1AsInt();
		
		// Param1 of the event picks the operation: 1 maps the submitted type to its JSP and
		// selection, 2 deletes the parameter at the index given in param2, and any other value
		// does nothing.
		if (operation == TYPE_CHANGE)
		{
				int type = this.getIntParam(P_TYPE);
				_mType = type;
				
				// The type is stored in _mType before the switch, so an unknown type is kept there
				// while _mNextPage and the selection stay as they were; for example, 5 leads to
				// messageMonetaryParam.jsp.
				switch (type)
				{
					case 1:
					{
						_mNextPage = "messageAttrParam.jsp";
						_mTypeSelect.setSelectedValue(1L);
						break;
					}

					case 2:
					{
						_mNextPage = "messageRecencyParam.jsp";
						_mTypeSelect.setSelectedValue(2L);
						break;
					}
					
					case 3:
					{
						_mNextPage = "messageFrequencyParam.jsp";
						_mTypeSelect.setSelectedValue(3L);
						break;
					}
					
					case 4:
					{
						_mNextPage = "messageConversionParam.jsp";
						_mTypeSelect.setSelectedValue(4L);
						break;
					}
					
					case 5:
					{
						_mNextPage = "messageMonetaryParam.jsp";
						_mTypeSelect.setSelectedValue(5L);
						break;
					}

					default:
					{
						break;
					}
				}
			}
			else if (operation == DELETE)
			{
				int index = ev.getParam2AsInt();

				BusinessObjectList list = inter.getMessage().getParameters();
				MessageParameter param = (MessageParameter)list.elementAt(index);

				param.delete();

	    }
	}

	public String getNextPage()
	{
		return _mNextPage;
	}
	
	public String getNextPageGivenParamIndex(int index) {
		BusinessObjectList list = inter.getMessage().getParameters();
		MessageParameter param = (MessageParameter) list.elementAt(index);
		
		// The parameter's stored type picks the page; for example, type 2 gives
		// messageRecencyParam.jsp. An unknown type returns the previous _mNextPage unchanged.
		int type = param.getType();
		
		switch (type) {
			case 1:
			{
				_mNextPage = "messageAttrParam.jsp";
				break;
			}

			case 2:
			{
				_mNextPage = "messageRecencyParam.jsp";
				break;
			}
			
			case 3:
			{
				_mNextPage = "messageFrequencyParam.jsp";
				break;
			}
			
			case 4:
			{
				_mNextPage = "messageConversionParam.jsp";
				break;
			}
			
			case 5:
			{
				_mNextPage = "messageMonetaryParam.jsp";
				break;
			}

			default:
			{
				break;
			}
		}
		
		return _mNextPage;
	}
	
	public boolean isPageReadOnly()
	{
		boolean ret = super.isPageReadOnly();
		if (ret)
		{
			return ret;
		}
		
		// When the base page is not read-only, this page is read-only only if the interaction is
		// read-only and the navigator does not override that.
		if (inter.isReadOnly() && !_mNav.isOverrideReadOnly())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
