/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * state and behaviour that every component of the library shares, whatever JSF base class it
 * extends; the ECComponent members of each component forward to its one ElementState.
 */
package ecruiser.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;

import ecruiser.control.ClientEvent;
import ecruiser.control.ClientEventContext;
import ecruiser.control.ClientServerEventContext;

/**
 * The shared state of a component: dirty flag, common HTML attributes, label, event handlers and
 * the names of the bound properties.
 */
public final class ElementState
{
	/** The request parameter that names the component event a page submits: "clientId:event". */
	public static final String EVENT_PARAM = "ec_event";

	private final UIComponent owner;
	private boolean dirty = true;
	private Boolean rendersChildren;
	private String style;
	private String styleClass;
	private String title;
	private String labelText;
	private boolean ajax;
	private boolean autoId;
	private ArrayList<String> valueBindingAttributes = new ArrayList<String>();
	private final HashMap<String, List<ClientEventContext>> eventMap = new HashMap<String, List<ClientEventContext>>();
	private HashMap<String, String> renderedValues = new HashMap<String, String>();

	/**
	 * @param owner the component this state belongs to
	 */
	public ElementState(UIComponent owner)
	{
		this.owner = owner;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * @see ECComponent#checkValueBinding(String, Object)
	 */
	public Object checkValueBinding(String name, Object localValue)
	{
		if (localValue != null)
		{
			return localValue;
		}
		ValueExpression ve = owner.getValueExpression(name);
		return ve == null ? null : ve.getValue(FacesContext.getCurrentInstance().getELContext());
	}

	/**
	 * Sets a property's value expression through the component's JSF base class, and records the
	 * property as bound.
	 *
	 * @param name the property name
	 * @param expression the expression, or null to remove it
	 * @param inherited the base class's setValueExpression
	 */
	public void setValueExpression(String name, ValueExpression expression, BiConsumer<String, ValueExpression> inherited)
	{
		inherited.accept(name, expression);
		valueBindingAttributes.remove(name);
		if (expression != null)
		{
			valueBindingAttributes.add(name);
		}
		dirty = true;
	}

	public List<String> getValueBindingAttributes()
	{
		return valueBindingAttributes;
	}

	/**
	 * Compares the values of the bound properties with those of the last call, and keeps them.
	 *
	 * @param ctx the faces context
	 * @return true if a bound value changed
	 */
	public boolean boundValuesChanged(FacesContext ctx)
	{
		boolean changed = false;
		HashMap<String, String> values = new HashMap<String, String>();
		for (String name : valueBindingAttributes)
		{
			ValueExpression ve = owner.getValueExpression(name);
			String value = ve == null ? null : String.valueOf(ve.getValue(ctx.getELContext()));
			values.put(name, value);
			changed |= value == null ? renderedValues.get(name) != null : !value.equals(renderedValues.get(name));
		}
		renderedValues = values;
		return changed;
	}

	public Object getAttribute(String name)
	{
		return owner.getAttributes().get(name);
	}

	public void setAttribute(String name, Object value)
	{
		if (value == null)
		{
			owner.getAttributes().remove(name);
		}
		else
		{
			owner.getAttributes().put(name, value);
		}
	}

	public UIComponent getChild(int index)
	{
		return owner.getChildren().get(index);
	}

	public void addChild(UIComponent child)
	{
		owner.getChildren().add(child);
		dirty = true;
	}

	public void removeChild(int index)
	{
		owner.getChildren().remove(index);
		dirty = true;
	}

	public void clearChildren()
	{
		owner.getChildren().clear();
		dirty = true;
	}

	public void setAutoId()
	{
		// prefixed, as the ids the view root gives may equal those Facelets gives its components
		owner.setId("ec" + FacesContext.getCurrentInstance().getViewRoot().createUniqueId());
		autoId = true;
	}

	/**
	 * @return true if the id was given by setAutoId, so that the element carries it
	 */
	public boolean isAutoId()
	{
		return autoId;
	}

	/**
	 * @param inherited what the component's renderer says
	 * @return the value set by setRendersChildren, else the inherited one
	 */
	public boolean getRendersChildren(boolean inherited)
	{
		return rendersChildren != null ? rendersChildren.booleanValue() : inherited;
	}

	public void setRendersChildren(boolean rendersChildren)
	{
		this.rendersChildren = Boolean.valueOf(rendersChildren);
	}

	public String getStyle()
	{
		return (String) checkValueBinding("style", style);
	}

	public void setStyle(String style)
	{
		dirty |= changed(this.style, style);
		this.style = style;
	}

	public String getStyleClass()
	{
		return (String) checkValueBinding("styleClass", styleClass);
	}

	public void setStyleClass(String styleClass)
	{
		dirty |= changed(this.styleClass, styleClass);
		this.styleClass = styleClass;
	}

	public String getTitle()
	{
		return (String) checkValueBinding("title", title);
	}

	public void setTitle(String title)
	{
		dirty |= changed(this.title, title);
		this.title = title;
	}

	public String getLabelText()
	{
		return (String) checkValueBinding("labelText", labelText);
	}

	public void setLabelText(String labelText)
	{
		dirty |= changed(this.labelText, labelText);
		this.labelText = labelText;
	}

	public boolean isAjax()
	{
		return ajax;
	}

	public void setAjax(boolean ajax)
	{
		this.ajax = ajax;
	}

	public Map<String, List<ClientEventContext>> getEventMap()
	{
		return eventMap;
	}

	/**
	 * Adds a handler unless the event already has it: a server handler for a "#{...}" method
	 * expression, a client script otherwise.
	 */
	public void whenDo(String event, String script)
	{
		if (script == null)
		{
			return;
		}
		List<ClientEventContext> handlers = eventMap.get(event);
		if (handlers == null)
		{
			handlers = new ArrayList<ClientEventContext>();
			eventMap.put(event, handlers);
		}
		for (ClientEventContext c : handlers)
		{
			if (c.getScript().equals(script))
			{
				return;
			}
		}
		handlers.add(script.startsWith("#{") ? new ClientServerEventContext(owner, script) : new ClientEventContext(owner, script));
		dirty = true;
	}

	/**
	 * Replaces the handler an event property had by its new value.
	 *
	 * @param event the event name
	 * @param oldScript the property's previous value, or null
	 * @param newScript the property's new value, or null
	 */
	public void replaceHandler(String event, String oldScript, String newScript)
	{
		List<ClientEventContext> handlers = eventMap.get(event);
		if (handlers != null && oldScript != null)
		{
			for (Iterator<ClientEventContext> it = handlers.iterator(); it.hasNext();)
			{
				if (it.next().getScript().equals(oldScript))
				{
					it.remove();
					dirty = true;
				}
			}
		}
		whenDo(event, newScript);
	}

	/**
	 * Queues a ClientEvent for each server handler of the event the request names (see
	 * EVENT_PARAM), if it names one of this component's.
	 *
	 * @param ctx the faces context
	 * @param immediate true to run the handlers at the end of the apply request values phase,
	 * false at the end of the invoke application phase
	 */
	public void decodeEvents(FacesContext ctx, boolean immediate)
	{
		String submitted = ctx.getExternalContext().getRequestParameterMap().get(EVENT_PARAM);
		String prefix = owner.getClientId(ctx) + ":";
		if (submitted != null && submitted.startsWith(prefix))
		{
			queueEvents(submitted.substring(prefix.length()), immediate);
		}
	}

	/**
	 * Queues a ClientEvent for each server handler of an event.
	 *
	 * @param event the event name
	 * @param immediate true to run the handlers in the apply request values phase
	 */
	public void queueEvents(String event, boolean immediate)
	{
		List<ClientEventContext> handlers = eventMap.get(event);
		if (handlers == null)
		{
			return;
		}
		for (ClientEventContext c : handlers)
		{
			if (c instanceof ClientServerEventContext)
			{
				ClientEvent e = new ClientEvent((ClientServerEventContext) c);
				e.setPhaseId(immediate ? PhaseId.APPLY_REQUEST_VALUES : PhaseId.INVOKE_APPLICATION);
				owner.queueEvent(e);
			}
		}
	}

	/**
	 * Runs the server handler of a ClientEvent; any other event goes to the component's JSF base
	 * class.
	 *
	 * @param event an event broadcast by the component
	 * @param inherited the base class's broadcast
	 */
	public void broadcast(FacesEvent event, Consumer<FacesEvent> inherited)
	{
		if (event instanceof ClientEvent)
		{
			ClientEvent e = (ClientEvent) event;
			e.getContext().invoke(FacesContext.getCurrentInstance(), e);
		}
		else
		{
			inherited.accept(event);
		}
	}

	/**
	 * @param inherited the state saved by the component's JSF base class
	 * @param own the values of the component's own properties
	 * @return the component's state: the inherited one, this state, then the own values
	 */
	public Object[] saveState(Object inherited, Object... own)
	{
		Object[] values = new Object[own.length + 2];
		values[0] = inherited;
		values[1] = saveState();
		System.arraycopy(own, 0, values, 2, own.length);
		return values;
	}

	/**
	 * @param saved a state returned by saveState(Object, Object...)
	 * @param inherited restores the state of the component's JSF base class
	 * @return the saved values, the component's own ones from index 2 on
	 */
	public Object[] restoreState(Object saved, Consumer<Object> inherited)
	{
		Object[] values = (Object[]) saved;
		inherited.accept(values[0]);
		restoreState(values[1]);
		return values;
	}

	private Object saveState()
	{
		HashMap<String, ArrayList<String>> scripts = new HashMap<String, ArrayList<String>>();
		for (Map.Entry<String, List<ClientEventContext>> e : eventMap.entrySet())
		{
			ArrayList<String> list = new ArrayList<String>();
			for (ClientEventContext c : e.getValue())
			{
				list.add(c.getScript());
			}
			scripts.put(e.getKey(), list);
		}
		return new Object[] { dirty, rendersChildren, style, styleClass, title, labelText, ajax, new ArrayList<String>(valueBindingAttributes), scripts,
			new HashMap<String, String>(renderedValues), autoId };
	}

	private void restoreState(Object state)
	{
		Object[] values = (Object[]) state;
		rendersChildren = (Boolean) values[1];
		style = (String) values[2];
		styleClass = (String) values[3];
		title = (String) values[4];
		labelText = (String) values[5];
		ajax = (Boolean) values[6];
		valueBindingAttributes = new ArrayList<String>((List<String>) values[7]);
		eventMap.clear();
		for (Map.Entry<String, ArrayList<String>> e : ((Map<String, ArrayList<String>>) values[8]).entrySet())
		{
			for (String script : e.getValue())
			{
				whenDo(e.getKey(), script);
			}
		}
		renderedValues = new HashMap<String, String>((Map<String, String>) values[9]);
		autoId = (Boolean) values[10];
		dirty = (Boolean) values[0];
	}

	/**
	 * @return true if two property values differ
	 */
	public static boolean changed(Object a, Object b)
	{
		return a == null ? b != null : !a.equals(b);
	}
}
