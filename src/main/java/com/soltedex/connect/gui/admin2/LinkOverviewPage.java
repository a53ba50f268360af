/*
 * Lists every campaign through AllCampaignList. When the user moves on to messageList.jsp, it
 * stores the chosen campaign in the admin navigator.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.AllCampaignList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.camp.CampaignListPage;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * Campaign list page showing all campaigns, used to pick a campaign
 * whose messages' links are to be reviewed.
 */

public class LinkOverviewPage extends CampaignListPage{
	
	Campaign camp = null;
	BusinessObjectList list = null;
	private AdminNavigator adnav = null; 
	
	public LinkOverviewPage(AdminNavigator nav, HttpServletRequest request) {
		super(nav, request);
		adnav = nav; 
		list = new AllCampaignList(); 
		setList(list);
	}
	
	public void processEvent(UpdateAndGoEvent ev) {
		if (ev.getNextPage().equals("messageList.jsp")) {
			// Without an index parameter no campaign was chosen, so the user is warned and kept
			// here, with the previous page set to this one.
			if (!isQueryParamExist("index")) {
				 ev.setPrevPage("linkOverview.jsp");
				 ev.alertAndStay ( I18n.get ( "admin.messages.link.overview.warning.next",loc, new Object[0]));
				 return;
			 }
		 	// The index parameter is a position in the displayed campaign list.
		 	Campaign camp = (Campaign)getList().elementAt(getIntParam("index"));	
		 	adnav.setCampaign(camp);
		}
	}		
}
