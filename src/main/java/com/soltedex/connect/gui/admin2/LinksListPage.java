package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.gui.camp.MessageLinksPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is to view the list of all the links that are present in the
 * bodies of the messages in the navigator's message list.
 */
public class LinksListPage extends MessageLinksPage {
	
	/**
	 * One flag per body across all messages in the navigator's list, in list order, so the bodies
	 * form one flat index range.
	 */
	private boolean[] _mExpandFlag = null;
	private AdminNavigator adnav = null;
	private int msglist = 0;
	private int flag_size = 0;
	
	public LinksListPage(AdminNavigator nav, HttpServletRequest request) {
		super(nav, request);
		adnav = nav;
		InteractionList list = adnav.getMessageList();
		// Interactions with no message add no bodies. For example, messages with 2, none and 3
		// bodies give 5 flags.
		msglist = list.size();
		for(int z = 0; z < msglist; z++){
			Interaction inter = (Interaction)list.elementAt(z);
			Message _mMessage = inter.getMessage();
			if ( _mMessage != null) {	
				VArray _mBodies = _mMessage.getBodies();
				flag_size =  flag_size + _mBodies.size();
			}
		}
		_mExpandFlag = new boolean[flag_size];
		for (int i = 0; i < _mExpandFlag.length; i++) {
			_mExpandFlag[i] = false;
		}
		nav.setOverrideReadOnly(true);		
	}
		
	/**
	 * Returns the flat offset of the first body of message index, which is the body count of all
	 * earlier messages. With 2, none and 3 bodies, index 2 gives 2 and index 3 gives 5.
	 */
	public int getBodyIndex(int index){
		int body_size = 0;
		InteractionList list = adnav.getMessageList();
		for(int z = 0; z<index; z++){
			Interaction inter = (Interaction)list.elementAt(z);
			Message _mMessage = inter.getMessage();
			if ( _mMessage != null) {
				VArray bodies = _mMessage.getBodies();
				body_size = bodies.size() + body_size ; 
			}
		}
		return body_size;
	}
	/**
	 * This method handles ChangeLinkOverviewStatusEvent, EditLinkOverviewEvent and 
	 * RecheckLinksEvent; any other event toggles the expand flag of a body.
	 * ChangeLinkOverviewStatusEvent sets the message item status of the link.
	 * EditLinkOverviewEvent selects a link for editing.
	 * RecheckLinksEvent validates the links in a message body.
	 */
	public void processEvent(UIEvent ev) {
		// Its indices are read through EditLinkOverviewEvent, so this test must stay ahead of the
		// EditLinkOverviewEvent branch.
		if ( ev instanceof ChangeLinkOverviewStatusEvent){
			/*
			 * Sets the message item status of the link in its body and saves the link.
			 */
			int body_index = ((EditLinkOverviewEvent)ev).getBodyIndex();
			int link_index = ((EditLinkOverviewEvent)ev).getLinkIndex();
			int msg_index = ((EditLinkOverviewEvent)ev).getMsgIndex();
			InteractionList list = adnav.getMessageList();
			Interaction inter = (Interaction)list.elementAt(msg_index);
			Message _messageLink = inter.getMessage(); 					
			MessageBody body =(MessageBody)_messageLink.getBodies().elementAt(body_index);
			VArray links = body.getAllLinks();
			Link obj = (Link)links.elementAt(link_index);
			obj.setMessageItemStatus(body,2);
			obj.update();            
			return;
		}
		
		if ( ev instanceof EditLinkOverviewEvent){
			/*
			 * Selects the link to be edited and remembers its body and interaction
			 * in the navigator.
			 */
			int body_index = ((EditLinkOverviewEvent)ev).getBodyIndex();
			int link_index = ((EditLinkOverviewEvent)ev).getLinkIndex();
			int msg_index = ((EditLinkOverviewEvent)ev).getMsgIndex();
			InteractionList list = adnav.getMessageList();
			Interaction inter = (Interaction)list.elementAt(msg_index);			
			Message _messageLink = inter.getMessage();
			MessageBody body =(MessageBody)_messageLink.getBodies().elementAt(body_index);
			VArray links = body.getAllLinks();
			Link link = (Link)links.elementAt(link_index);
			// The body and interaction are kept alongside the link so the edit page knows where
			// the link belongs.
			adnav.setMessageBodyLink(body);
			adnav.setInteractionMessage(inter);
			nav.setSelectedObject(link);
			return;
		}

		if ( ev instanceof RecheckLinksEvent){
			/*
			 * Validates the links that are present in the selected message body.
			 */ 			
			int body_index = ((RecheckLinksEvent)ev).getRecheckLinkIndex();
			int msg_index = ((RecheckLinksEvent)ev).getMsgIndex();
			InteractionList list = adnav.getMessageList();
			Interaction inter = (Interaction)list.elementAt(msg_index);
			Message _messageLink = inter.getMessage(); 
			MessageBody body = (MessageBody)_messageLink.getBodies().elementAt(body_index);
			// The handler is built from the message's ID, so links are checked in the context of
			// their own message.
			MessageHandler mh = new MessageHandler(_messageLink.getID());		
			body.validateLinks(mh);
			return;
		}	

		// Only indicator 1 toggles a flag. Param1 is a flat body index and must be below the total
		// body count.
		int indicator = ev.getParam2AsInt();
		switch (indicator) {
		case 1 :
			int i = ev.getParam1AsInt();
			_mExpandFlag[i] = !_mExpandFlag[i];
			break;
		}
	}

	/**
	 * Rebuilds an all-collapsed array of the original size if the flags are missing, so every body
	 * reads as collapsed.
	 */
	public boolean ifExpand(int index) {
		if (_mExpandFlag != null)
			return _mExpandFlag[index];
		else {
			_mExpandFlag = new boolean[flag_size];
			for (int i = 0; i < _mExpandFlag.length; i++) {
				_mExpandFlag[i] = false;
			}
			return false;
		}
	}
}
