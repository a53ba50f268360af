/*
 * Runs the stage window for one interaction. openStageWindow stores the campaign and interaction
 * in the session-scoped InteractionStageData, builds one input per event parameter when the stage
 * is event based, and opens the window. stageMessage checks, in turn, the group selection,
 * conversation, message content, event, sender and XSL parameters. It then writes the entered
 * parameter values back, saves the event and the group list, and asks the interaction to stage.
 * close resets the stage data and removes the generated inputs, and the group list and its model
 * are built lazily from the stored interaction.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionGroup;
import com.soltedex.connect.common.bl.conversation.InteractionGroupList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.jsf.util.KCUtils;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.calendar.DateTimeInput;
import ecruiser.component.FieldLayout;
import ecruiser.component.Input;

import java.util.Date;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("InteractionStagePage")
@Scope(ScopeType.EVENT)
public class InteractionStagePage extends WindowPage {

	@In(value="InteractionStageData", create=true)
	private InteractionStageData interactionStageData;
	@In("WindowsBean")
	private WindowsBean windowsBean;

	private DataModel groupListModel;
	private InteractionGroupList groupList;
	private FieldLayout eventParamsFieldLayout;

	public void openStageWindow(Campaign campaign, Interaction interaction) {
		// Both values must be set before isEventBasedStage is called, because it returns false
		// while either one is null.
		interactionStageData.setCampaign(campaign);
		interactionStageData.setInteraction(interaction);
		if (interactionStageData.isEventBasedStage()) {
			createEventParamsFields();
		}
		open();
	}

	@SuppressWarnings("unchecked")
	private void createEventParamsFields() {
		FieldLayout fieldLayout = getEventParamsFieldLayout();
		// Old inputs are removed first, so reopening the window for another interaction does not
		// keep the earlier fields.
		fieldLayout.clearChildren();

		EventParameterList paramList = interactionStageData.getEventParamList();
		if (paramList == null) return;
		// one required input per event parameter
		for (int i = 0; i < paramList.size(); i++) {
			EventParameter eventParam = (EventParameter) paramList.elementAt(i);
			String name = eventParam.getName();
			Input input = null;
			if (eventParam.isDate()) {
				input = new DateTimeInput();
				// A date parameter's value is read as epoch milliseconds; for example, "1000"
				// becomes one second after the epoch. A value that does not parse leaves the date
				// input empty.
				try {
					long longValue = Long.valueOf(eventParam.getValue());
					Date d = new Date();
					d.setTime(longValue);
					input.setValue(d);
				}
				catch (NumberFormatException e) {
				}
			} else {
				input = new Input();
				input.setValue(eventParam.getValue());
				input.setSize("30");
			}
			input.setRequired(true);
			input.setLabelText(name);
			// The index in the name and the child position both follow the parameter order, which
			// stageMessage relies on when it reads the values back.
			input.setName("eventParam" + i);
			fieldLayout.getChildren().add(input);
		}
		fieldLayout.setDirty(true);
	}

	public void stageMessage(ActionEvent evt) {
		try {
			Campaign campaign = interactionStageData.getCampaign();
			Interaction interaction = interactionStageData.getInteraction();

			boolean selected = false;
			// At least one group must be selected; the first selected group ends the scan.
			for (int i = 0; i < groupList.size(); i++) {
				InteractionGroup group = (InteractionGroup) groupList.elementAt(i);
				if (group.isSelected()) {
					selected = true; break;
				}
			}

			if (!selected) {
				KCFacesUtils.addFacesErrorMessage("Please select a staging group.");
				return;
			}

			if (campaign.getConversation() == null) {
				KCFacesUtils.addFacesErrorMessage("Specify a conversation before staging a message.");
				return;
			}

			Message msg = interaction.getMessage();

			// Content is refused when there is no message, the message has no bodies, or its URLs
			// are not validated.
			if (msg == null || msg.getBodies().size() == 0 || interaction.isUrlsValidated() == false) {
				KCFacesUtils.addFacesErrorMessage("The message content is invalid and cannot be staged.");
				return;
			}

			if (campaign.isEventBased() && campaign.getEvent() == null) {
				KCFacesUtils.addFacesErrorMessage("You cannot stage an externally triggered campaign without an associated event.");
				return;
			} 

			// if it's not sms message, we must have sender defined.
			String sendName = msg.getSelectedSenderName();
			// Non-SMS messages need a sender whose name is neither empty nor the localized not-set
			// text.
			if(!interaction.isSMSOnly() && (sendName.equals(KCFacesUtils.i18n("not.set")) || sendName.equals("") ) ){
				KCFacesUtils.addFacesErrorMessage("Please select a sender.");
				return;
			}

			Event event = interactionStageData.getEvent();
			EventParameterList parameters = interactionStageData.getEventParamList();

			// An XSL message without its own parameters can be staged only for an event-based
			// campaign. Even then, the event must supply external XML or at least one parameter.
			if (msg.isXSL() && (msg.getParameters().size() == 0)) {
				if (campaign.isEventBased() == false) {
					KCFacesUtils.addFacesErrorMessage("An XSL message requires a parameter for staging.");
					return;
				}

				if (event.hasExternalXml() == true) {
					// ok
				} else if (parameters.size() == 0) {
					KCFacesUtils.addFacesErrorMessage("An XSL message requires a parameter for staging.");
					return;
				}
			}

			if (interactionStageData.isEventBasedStage()) {

				// Input i is read back for parameter i. Dates are stored as the text of their
				// millisecond value, and other values are handed to validateParamValue.
				for (int i = 0; i < parameters.size(); i ++) {
					EventParameter eventParam = (EventParameter)parameters.elementAt(i);

					Input input = (Input)eventParamsFieldLayout.getChild(i);
					Object value = input.getValue();
					if (value instanceof Date)
						eventParam.setValue("" + ((Date)value).getTime());
					else
						eventParam.validateParamValue((String)value);
				}

				// The event is saved only for an event-based stage, while the group list is saved
				// for every stage, before the stage request is made.
				event.update();
			}

			groupList.update();
			// On success an information window is shown and the window closes; a false result
			// keeps the window open and shows an error message.
			if (interaction.stage(event) == true) {
				windowsBean.showInformationWindow(KCFacesUtils.i18n("window.information.title"), 
						"A stage request has been sent.", null, null);  
				close();
			}
			else {
				KCFacesUtils.addFacesErrorMessage("The stage request cannot be saved to the database.");
			}		
		}
		catch (RuntimeException e) {
			// Runtime exceptions from any step go to the shared handler instead of propagating.
			KCFacesUtils.handleException(e);
		}
	}

	public void validateXml(FacesContext context, UIComponent component, Object value) {
		String xml = (String) value;

		Interaction interaction = interactionStageData.getInteraction();
		Event event = interactionStageData.getCampaign().getEvent();

		// Empty XML is rejected when the event expects external XML and the interaction is not a
		// follow-up. Whenever external XML is expected, the input must also pass the
		// well-formedness check.
		if (xml.length() == 0 && event.hasExternalXml() == true && interaction.isFollowUp() == false) {
			FacesMessage message = new FacesMessage("Please enter XML data.");
			throw new ValidatorException(message , null);
		}

		if (event.hasExternalXml() == true && NonValidatingDOMParser.isWellFormedXml(xml) == false) {
			FacesMessage message = new FacesMessage("XML contains errors.");
			throw new ValidatorException(message , null);
		}
	}

	public void cancel(ActionEvent evt) {
		close();
	}

	@Override
	public void close() {
		// The stage data is reset and the generated parameter inputs are removed before the window
		// closes.
		interactionStageData.reset();
		eventParamsFieldLayout.getChildren().clear();
		super.close();
	}

	public DataModel getGroupListModel() {
		// Built once from the group list; it stays null while no interaction is stored.
		if (null == groupListModel) {
			InteractionGroupList interactionGroupList = getGroupList();
			if (interactionGroupList != null) {
				groupListModel = new WrappedDataModelBS();
				groupListModel.setWrappedData(interactionGroupList.toList());
			}
		}

		return groupListModel;
	}

	public InteractionGroupList getGroupList() {
		if(groupList == null) {
			Interaction inter = interactionStageData.getInteraction();
			if(inter != null) {
				groupList = new InteractionGroupList(inter);
			}
		}

		return groupList;
	}

	public FieldLayout getEventParamsFieldLayout() {
		return eventParamsFieldLayout;
	}
	public void setEventParamsFieldLayout(FieldLayout eventParamsFieldLayout) {
		this.eventParamsFieldLayout = eventParamsFieldLayout;
	}
	
	/**
	 * Lock icon, title and override all act on the stage data, whose read-only state follows the
	 * stored interaction.
	 */
	public String getLockIcon() {
		return KCUtils.getLockIcon(interactionStageData);
	}

	public String getLockTitle() {
		return KCUtils.getLockTitle(interactionStageData);
	}
	
	public void doLocking(ActionEvent evt) {
		KCUtils.overrideLocking(interactionStageData);
	}
}
