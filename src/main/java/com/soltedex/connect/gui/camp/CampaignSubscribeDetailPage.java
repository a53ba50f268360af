package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.CampaignList;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class CampaignSubscribeDetailPage extends NewJspPage implements OKCancelPage {

	
	public static final int 	YES					= 0;
	public static final int 	NO 					= 1;
	public static final String 	P_DBL_PERMISSION	= "double";

	
	private boolean 			doublePermission;
	private static boolean 		changeDoublePermissions;
	
	private static final long	REPLY_DP_STATUS = 7;
	private static final long 	REPLY_DEFAULT_STATUS = 0;
	
	private Campaign		_mCamp = null;
	private Conversation	_mConv = null;
	private MessageList		_mMsgList = null;
	
	public CampaignSubscribeDetailPage(CampNavigator nav,
			HttpServletRequest request) {
		super(nav, request);
		
		_mCamp = nav.getCampaign();
		// The page requires a campaign already chosen in the navigator.
		Debug.kcassert(_mCamp != null);

		_mConv = _mCamp.getConversation();
		if (_mConv != null) {
			setObject(_mConv);
			
			// Add the campaign to its conversation's campaign list
			CampaignList camp_list = _mConv.getCampaigns();
			// Keeps the conversation's campaign list holding this campaign so later work on the
			// conversation sees it.
			camp_list.addObjectToList(_mCamp);

		} else {
			// Standalone campaign: use it as the page object
			setObject(_mCamp);
		}
		// Captured once; checkDPStatus works on this list, not a fresh one.
		_mMsgList = _mCamp.getMessages();
	}
	
	/**
	 * Returns the HTML for the 'Yes' or 'No' radio button
	 * in function of whether double permission is set or not.
	 * @param choice YES or NO
	 * @return the radio button HTML
	 */
	public String getHtmlDblPermission (int choice) {
		// Also records the stored setting before edits, which setValues compares against to detect
		// a change.
		doublePermission = _mCamp.isDblPermissons();
		boolean checked = false;
		
		if (doublePermission == false && choice == NO ||
				doublePermission && choice == YES) 
			checked = true;

		return getHtmlNameValue(P_DBL_PERMISSION, choice, checked, false);
	}
	
	@Override
	protected void setValues(){
		// Any value other than YES is treated as NO.
		int dbl_permission = getIntParam(P_DBL_PERMISSION);
		
		if (dbl_permission == YES) {
			
			// Conversation and campaign are kept in step so both carry the same setting.
			if (_mConv != null) 
				_mConv.setDblPermissions(true);
			_mCamp.setDblPermissions(true);
			
		} else {
			
			if (_mConv != null) 
				_mConv.setDblPermissions(false);
			_mCamp.setDblPermissions(false);
		}
		
		// If the page was not rendered through getHtmlDblPermission first, doublePermission stays
		// false and the comparison reflects only the new value.
		if (doublePermission == _mCamp.isDblPermissons()) 
			changeDoublePermissions = false;
		else 
			changeDoublePermissions = true;
		
		// Type 5 is a subscribe campaign
		if (changeDoublePermissions && 
				_mCamp.getType() == Campaign.SUBSCRIBE_CAMPAIGN)
			checkDPStatus(); 
		return;
	}
	
	 /**
	 * Called when the double permission option changes. Sets the reply handler
	 * of every message to the double permission one when double permission is
	 * on, otherwise to the default one.
	 */
	private void checkDPStatus() {
		// Null entries in the message list are skipped.
		for (int i = 0; i < _mMsgList.size(); i++) {
			Message msg = (Message) _mMsgList.elementAt(i);
			if (msg != null) {
				// Reply handler 7 when double permission is on, 0 otherwise.
				if (_mCamp.isDblPermissons()) 
					msg.setReplyHandlerID(REPLY_DP_STATUS);
				else
					msg.setReplyHandlerID(REPLY_DEFAULT_STATUS);
			}
		}	
	}
	
}
