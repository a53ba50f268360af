/*
 * Keeps, for the session, the campaign, message and parameter list that the message parameter
 * window works on. MessageParameterListPage fills it when the window opens and reads it on later
 * requests. getEventParams builds a fresh list on each call from the campaign's event, keeping
 * only forwarded parameters.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Message;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

///CLOVER:OFF
@Name("MessageParameterListData")
@Scope(ScopeType.SESSION)
public class MessageParameterListData {

	private Campaign campaign;
	private Message message;
	private BusinessObjectList messageParameters;

	public boolean isShowEventParam() {
		return (null != campaign && campaign.isEventBased());
	}

	public BusinessObjectList getEventParams() {

		// Returns null, not an empty list, when the campaign or its event is missing;
		// MessageParameterListPage then gives the view a null model.
		if (null == campaign) {
			return null;
		}
		
		Event evt = campaign.getEvent();
		if (evt != null) {
			EventParameterList list = evt.getParameters();
			BusinessObjectList ret_list = new BusinessObjectList();
			for (int i=0;i<list.size();i++) {
				EventParameter param = (EventParameter)list.elementAt(i);
				if (param.isForwarded()) {
					ret_list.addObjectToList(param);
				}
			}
			return ret_list;
		} else {
			return null;
		}

	}

	public BusinessObjectList getMessageParameters() {
		return messageParameters;
	}

	public void setMessageParameters(BusinessObjectList messageParameters) {
		this.messageParameters = messageParameters;
	}

	public Campaign getCampaign() {
		return this.campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public Message getMessage() {
		return this.message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

}
