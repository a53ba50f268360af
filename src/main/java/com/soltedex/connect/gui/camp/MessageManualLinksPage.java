/*
 * Lists the manual links of the navigator's user. It turns an EditLinkEvent into the navigator's
 * selected link, either an existing entry or a new manual link, using the event's body index as
 * the mode. The update-and-go handler and setValues do nothing.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.bl.conversation.ManualLinkList;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class MessageManualLinksPage extends NewJspPage {
	public static final int VALIDATE_ALL = -1;
	public static final int VALIDATE = 2;
	public static final int EDIT_LINK = 1;
	public static final int NEW_LINK = 2;

	private ManualLinkList _mLinkList = null;	
	private CampNavigator _mNav = null;

	/**
	Constructor
	load the manual link list of the navigator's user
	*/ 
	public MessageManualLinksPage(CampNavigator nav, HttpServletRequest request) {
		super(nav, request);
		_mNav = nav;
		_mLinkList = new ManualLinkList(nav.getUser());
	}
	
	public BusinessObjectList getManualLinkList() {
		return _mLinkList;
	}


	/**
	 * Overloads are picked by the argument's static type, so a caller holding this event as a
	 * UIEvent reaches processEvent(UIEvent) instead.
	 */
	public void processEvent(UpdateAndGoEvent ev) {
	}
	
	protected void setValues() throws BusinessObjectException {
	}

	public void processEvent(UIEvent ev) {
		if(ev instanceof EditLinkEvent) {
			int body_index = ((EditLinkEvent) ev).getBodyIndex();
			int link_index = ((EditLinkEvent) ev).getLinkIndex();
			Link obj = null;
			// Mode 1 takes the list entry at link_index. Mode 2 builds a new manual link created
			// for the navigator's user, carrying the company ID of the campaign's user. Any other
			// mode selects null.
			if(body_index == EDIT_LINK) {
				obj = (Link) _mLinkList.elementAt(link_index);
			} else if(body_index == NEW_LINK) {
				Link new_link = new Link(_mNav.getUser());
				new_link.setToBeManualLink();
				new_link.setCampanyID(_mNav.getCampaign().getUser().getCompanyID());
				obj = new_link;
			}
			_mNav.setSelectedObject(obj);
			return;
		}
	}
}
