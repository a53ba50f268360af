/*
 * Drives the dialog for adding or editing an event parameter, keeping the working event and
 * parameter in the session-scoped EventCampaignParameterEditData. newParameter or
 * editAttachmentParameter fills that holder and then opens the window, and the name validator and
 * type list read from it while the window is open. Save and cancel both end in close, which clears
 * the holder, so getEvent and getParameter return null until the next newParameter or
 * editAttachmentParameter call.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/** Code-behind for page that allows the user to edit an event parameter */
@Name("EventCampaignParameterEditPage")
@Scope(ScopeType.EVENT)
public class EventCampaignParameterEditPage extends WindowPage {

	@In("GUINotifier")
	@SuppressWarnings("unused")
	private GUINotifier guiNotifier;
	
	@In(value="EventCampaignParameterEditData",create=true)
	private EventCampaignParameterEditData eventCampaignParameterEditData;

	/**
	 * Code-behind for "New Parameter" action.
	 * 
	 * @param event
	 */
	public void newParameter(Event event) {
		eventCampaignParameterEditData.newParameter(event);
		open();
	}

	/**
	 * Code-behind for "Edit Parameter" action.
	 * 
	 * @param event
	 * @param parameter
	 */
	public void editAttachmentParameter(Event event,EventParameter parameter) {
		eventCampaignParameterEditData.editParameter(event,parameter);
		open();
	}

	public void save(ActionEvent evt) {
		try {
			Event event = eventCampaignParameterEditData.getEvent();
			EventParameter parameter = eventCampaignParameterEditData.getParameter();
			// Only a parameter that is still a new object is appended to the event's list; an
			// existing one is already there, so it is not added a second time.
			if (parameter.isNewObject()) {
				event.getParameters().addObjectToList(parameter);
			}
			// Listeners get OBJECT_CREATED with 0L for both new and edited parameters.
			guiNotifier.notify(EventParameter.class, GUIEventType.OBJECT_CREATED, 0L);
			close();
		} catch (RuntimeException e) {
			// A runtime failure skips close, so the window stays open and the holder keeps its
			// event and parameter for another try.
			KCFacesUtils.handleException(e);
		}
	}

	public void cancel(ActionEvent evt) {
		eventCampaignParameterEditData.reset();
		close();
	}
	
	@Override
	public void close() {
		// Clearing the holder here means every path that closes the window, save included, leaves
		// no event or parameter behind for the next open.
		eventCampaignParameterEditData.reset();
		super.close();
	}

	public void validateName(FacesContext context,
			UIComponent component,
			Object value)
	throws ValidatorException{
		// A null value is accepted without any further check.
		if(value == null) return;
		// Only the plain space character is searched for, so "order id" is rejected while a name
		// holding a tab passes this check.
		if(value.toString().indexOf(" ")!=-1){
			FacesMessage message = new FacesMessage();
			message.setDetail("Parameter names may not contain spaces.");
			message.setSummary("Parameter names may not contain spaces.");
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ValidatorException(message);
		}
		// Names are compared with equals, so the match is exact and case-sensitive: "Amount"
		// clashes with an existing "Amount" but not with "amount".
		BusinessObjectList list = eventCampaignParameterEditData.getEvent().getParameters();
		for(int i=0; i<list.size(); i++){
			EventParameter p = (EventParameter)list.elementAt(i);
			// Skipping the parameter being edited by identity lets it keep its own name without
			// being reported as a duplicate.
			if(p == eventCampaignParameterEditData.getParameter()) continue;
			if(value.equals(p.getName())){
				FacesMessage message = new FacesMessage();
				message.setDetail("Please enter a unique name.");
				message.setSummary("Please enter a unique name.");
				message.setSeverity(FacesMessage.SEVERITY_ERROR);
				throw new ValidatorException(message);
			}
		}
	}

	private LinkedList<SelectItem> types;
	
	@SuppressWarnings("unchecked")
	public Collection<SelectItem> getTypes(){
		// The list is rebuilt on every call from the current parameter's possible types, and its
		// order follows the Hashtable's key enumeration, which is not sorted.
		types = new LinkedList<SelectItem>();
		Hashtable possibleTypes = eventCampaignParameterEditData.getParameter().getPossibleDataTypes();
		Enumeration k = possibleTypes.keys();
		while(k.hasMoreElements()){
			// Keys are cast to Long and narrowed to int for the item value; a key of any other
			// type would throw a ClassCastException.
			Long key = (Long)k.nextElement();
			String name = (String)possibleTypes.get(key);
			types.add(new SelectItem(key.intValue(),name));
		}
		return types;
	}
}
