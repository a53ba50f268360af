/*
 * Keeps the event and parameter that the parameter dialog works on in session scope, so they
 * outlive the event-scoped page bean between requests; reset clears both.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameter;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("EventCampaignParameterEditData")
@Scope(ScopeType.SESSION)
public class EventCampaignParameterEditData {
	private Event event;
	private EventParameter parameter;

	public void newParameter(Event event) {
		this.event = event;
		// The new parameter is not put in the event's parameter list here; the page's save adds it
		// when it is still a new object.
		parameter = new EventParameter(event);
		parameter.setForwarded(true);
	}

	public void editParameter(Event event, EventParameter parameter) {
		this.event = event;
		this.parameter = parameter;
	}
	
	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public EventParameter getParameter() {
		return parameter;
	}

	public void setParameter(EventParameter parameter) {
		this.parameter = parameter;
	}

	public void reset() {
		event = null;
		parameter = null;
	}
}
