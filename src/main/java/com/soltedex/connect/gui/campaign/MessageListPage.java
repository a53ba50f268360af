/*
 * Backs the campaign's message table by building a lazily cached data model from the campaign held
 * in CampaignEditData and sending row actions to the edit page or the links window.
 * createComponent subscribes onMessageAdded to Message events from GUINotifier, and
 * destroyComponent unsubscribes it. On each event the campaign is refreshed, the model is dropped
 * and the bound table is marked dirty, so the next render rebuilds the model from fresh data.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.conversation.MessageList;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUINotifier;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.model.ECDataModel;

import java.util.List;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("MessageListPage")
@Scope(ScopeType.EVENT)
public class MessageListPage {
	@In("GUINotifier")
	private GUINotifier guiNotifier;

	@In(value = "MessageEditPage", create = true, required = false)
	private MessageEditPage messageEditPage;

	@In("CampaignEditData")
	private CampaignEditData campaignEditData;

	@In(value = "MessageEditData", create = true, required = false)
	private MessageEditData messageEditData;

	@In(value = "MessageLinksPage", create = true, required = false)
	private MessageLinksPage messageLinksPage;

	private ECDataModel messagesModel;

	private DataTable messageTable;

	@Create
	public void createComponent() {
		guiNotifier.observe(Message.class, "#{MessageListPage.onMessageAdded}");
	}

	@Destroy
	public void destroyComponent() {
		guiNotifier.stopObserving(Message.class,
				"#{MessageListPage.onMessageAdded}");
	}

	/**
	 * The model is built once per instance from the campaign's current messages; onMessageAdded
	 * sets it back to null to force a rebuild.
	 */
	public ECDataModel getMessagesModel() {
		if (null == messagesModel) {
			Campaign campaign = campaignEditData.getCampaign();
			MessageList list = campaign.getMessages();
			List<Message> messageList = (List<Message>) list.toList();

			messagesModel = new WrappedDataModelBS();
			messagesModel.setWrappedData(messageList);
		}

		return messagesModel;
	}

	public void newMessage(ActionEvent evt) {
		messageEditPage.newMessage(campaignEditData.getCampaign());
	}

	public void editMessage(ActionEvent evt) {
		DataTable table = getMessageTable();
		// getRowData gives the message of the row whose action fired; only its ID is passed to the
		// edit page.
		Message message = (Message) table.getRowData();
		messageEditPage.editMessage(campaignEditData.getCampaign(), message
				.getID());
	}

	public void onMessageAdded(GUIEvent evt) {
		campaignEditData.refresh();
		messagesModel = null;

		getMessageTable().setDirty(true);
	}

	/**
	 * Each body's email client name gets its own separator, so names A and B give " A, B" with a
	 * leading space, and a message with no bodies gives an empty string.
	 */
	public String getContentTypes(Message msg) {
		VArray bodies = msg.getBodies();
		String html_type = "";
		for (int i = 0; i < bodies.size(); i++) {
			MessageBody msgBody = (MessageBody) bodies.elementAt(i);
			String name = msgBody.getEmailClientName();
			if (i == 0)
				html_type += " " + name;
			else
				html_type += ", " + name;
		}
		return html_type;
	}

	public DataTable getMessageTable() {
		return messageTable;
	}

	/**
	 * The table is set through the view's component binding; editMessage, messageLinks and
	 * onMessageAdded all read it and need it to be set first.
	 */
	public void setMessageTable(DataTable messageTable) {
		this.messageTable = messageTable;
	}

	public void messageLinks(ActionEvent evt) {
		DataTable table = getMessageTable();
		Message message = (Message) table.getRowData();
		messageLinksPage.openLinksWindow(campaignEditData.getCampaign(),
				message);
	}
}
