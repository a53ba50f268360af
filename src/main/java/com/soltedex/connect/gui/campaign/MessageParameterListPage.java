/*
 * Shows the parameters of one message in a window and routes add, edit and delete to
 * MessageParameterEditPage. editMessageParameters stores the campaign, message and list in the
 * session-scoped MessageParameterListData and opens the window. The table models are built lazily
 * from that data and cached for the life of this request-scoped instance. Saves made in the edit
 * page arrive as MessageParameter notifications, which drop the cached model and mark the table
 * dirty so it is rebuilt.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.model.ECDataModel;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

///CLOVER:OFF
@Name("MessageParameterListPage")
@Scope(ScopeType.EVENT)
public class MessageParameterListPage extends WindowPage {

	@In(value = "GUINotifier")
	private GUINotifier guiNotifier;
	
	@In(value = "MessageParameterListData", create = true)
	private MessageParameterListData messageParameterListData;

	@In(value = "MessageParameterEditPage", required = false)
	private MessageParameterEditPage messageParameterEditPage;
	
	private DataTable messageParamsTable;
	
	private ECDataModel messageParams;
	private ECDataModel eventParams;

	/**
	 * Registers the EL expression on creation and removes the same expression on destroy, so each
	 * request-scoped instance observes only while it exists.
	 */
	@Create
	public void createComponent() {
		guiNotifier.observe(MessageParameter.class, "#{MessageParameterListPage.onMessageParameterAdded}");
	}
	
	@Destroy
	public void destroyComponent() {
		guiNotifier.stopObserving(MessageParameter.class, "#{MessageParameterListPage.onMessageParameterAdded}");
	}
	
	public DataTable getMessageParamsTable() {
		return this.messageParamsTable;
	}
	
	public void setMessageParamsTable(DataTable messageParamsTable) {
		this.messageParamsTable = messageParamsTable;
	}
	
	public ECDataModel getMessageParams() {
		BusinessObjectList list = messageParameterListData.getMessageParameters();
		if (list == null) {
			return null;
		}
		else {
			// The wrapper is built once and reused; after the list changes, messageParams is
			// cleared so the next call rebuilds it from list.toList().
			if (null == this.messageParams) {
				WrappedDataModelBS dm = new WrappedDataModelBS();
				dm.setWrappedData(list.toList());
				this.messageParams = dm;
			}
			return this.messageParams;
		}
	}

	public void setMessageParams(ECDataModel parameters) {
		this.messageParams = parameters;
	}

	public ECDataModel getEventParams() {
		// getEventParams returns a new filtered list on every call, so the wrapper is cached here
		// rather than rebuilt each time the view reads the property.
		BusinessObjectList list = messageParameterListData.getEventParams();
		if (list == null) {
			return null;
		}
		else {
			if (null == this.eventParams) {
				WrappedDataModelBS dm = new WrappedDataModelBS();
				dm.setWrappedData(list.toList());
				this.eventParams = dm;
			}
			return this.eventParams;
		}
	}

	public void setEventParams(ECDataModel eventParams) {
		this.eventParams = eventParams;
	}

	public void editMessageParameters(Campaign campaign, Message message, BusinessObjectList parameters) {
		messageParameterListData.setMessage(message);
		messageParameterListData.setCampaign(campaign);
		messageParameterListData.setMessageParameters(parameters);

		open();
	}

	public void onMessageParameterAdded(GUIEvent evt) {
		this.messageParams = null;
		this.messageParamsTable.setDirty(true);
	}

	public void newParameter(ActionEvent evt) {
		messageParameterEditPage.newParameter(messageParameterListData.getMessage(),
				messageParameterListData.getMessageParameters());
	}

	public void editParameter(ActionEvent evt) {
		// Takes the parameter from the table's current row, which JSF positions on the row whose
		// action fired.
		MessageParameter parameter = (MessageParameter) messageParamsTable.getRowData();
		messageParameterEditPage.editParameter(messageParameterListData.getMessage(), messageParameterListData
				.getMessageParameters(), parameter);
	}

	public void deleteParameter(ActionEvent evt) {

		MessageParameter parameter = (MessageParameter) messageParamsTable.getRowData();
		final BusinessObjectList params = messageParameterListData.getMessageParameters();
		// The parameter is only marked for deletion by its index in the list, not removed; the
		// cached model is then dropped so the table is rebuilt.
		params.markForDelete(params.getIndexOfObject(parameter));
		
		this.messageParams = null;
		this.messageParamsTable.setDirty(true);
	}

	public boolean isLocked() {
		return false;
	}
	
	public void done(ActionEvent evt) {
      close();
   }
	
}
