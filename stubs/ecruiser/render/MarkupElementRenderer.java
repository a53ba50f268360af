/*
 * Stand-in for ecruiser.render.MarkupElementRenderer of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.render;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.ActionSource;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.render.Renderer;

import ecruiser.component.ClientEventSource;
import ecruiser.component.ECComponent;
import ecruiser.control.ClientEventContext;
import ecruiser.control.ClientServerEventContext;
import ecruiser.render.html.HTMLRenderedAttributes;
import ecruiser.script.Script;

/**
 * Renders a component as one markup element: its attributes (those valid for the renderer), its
 * text and its children. The first element of a page brings the library's small client runtime
 * (ec.script, ec.jsf, and ec.get(id) for the client side of a component: hide()); an element
 * also brings, once per page, the scripts that getStaticScripts names.
 * <p>
 * Event attributes whose handlers include a server method expression submit the form with the
 * request parameter ec_event = "clientId:event"; the decode then queues a ClientEvent for each
 * server handler.
 */
public class MarkupElementRenderer extends Renderer
{
	private static final String SCRIPTS_KEY = MarkupElementRenderer.class.getName() + ".scripts";
	private static final String RUNTIME = "var ec = window.ec || {};"
		+ "ec.script = ec.script || { done: {}, waiting: {},"
		+ " executeWhen: function(e, f) { if (ec.script.done[e]) f(); else (ec.script.waiting[e] = ec.script.waiting[e] || []).push(f); },"
		+ " fire: function(e) { ec.script.done[e] = true; var w = ec.script.waiting[e] || []; delete ec.script.waiting[e]; for (var i = 0; i < w.length; i++) w[i](); },"
		+ " beginLoad: function(m) { ec.script.done[m + 'Loading'] = true; },"
		+ " endLoad: function(m) { ec.script.fire(m + 'Loaded'); } };"
		+ "ec.jsf = ec.jsf || {"
		+ " form: function(el) { while (el && el.tagName != 'FORM') el = el.parentNode; return el || document.forms[0]; },"
		+ " param: function(f, n, v) { var i = document.createElement('input'); i.type = 'hidden'; i.name = n; i.value = v; f.appendChild(i); },"
		+ " submit: function(el, ev) { var f = ec.jsf.form(el); ec.jsf.param(f, 'ec_event', ev); f.submit(); return false; },"
		+ " ajax: { makeRequest: function(id, target, params) { var f = ec.jsf.form(document.getElementById(id));"
		+ "  var p = params ? params.split('&') : []; for (var i = 0; i < p.length; i++) { var kv = p[i].split('=');"
		+ "  ec.jsf.param(f, decodeURIComponent(kv[0]), decodeURIComponent(kv[1] || '')); } f.submit(); } } };"
		+ "ec.get = ec.get || function(id) { var e = document.getElementById(id); return { hide: function() {"
		+ " var m = e.previousSibling; if (m && m.className == 'ec-window-mask') m.style.display = 'none'; e.style.display = 'none'; } }; };";

	private String elementName;
	private Set<String> validTagAttributes = new HashSet<String>();
	private Set<String> validEventAttributes = new HashSet<String>();
	private boolean validAttributesSet;

	/**
	 * @return the element written
	 */
	public String getElementName()
	{
		return elementName;
	}

	/**
	 * @param elementName the element to write, such as "div"
	 */
	public void setElementName(String elementName)
	{
		this.elementName = elementName;
	}

	/**
	 * @param attributes the component attributes written as element attributes
	 */
	public void setValidTagAttributes(Set<String> attributes)
	{
		validTagAttributes = attributes;
	}

	/**
	 * @param attributes the event attributes written
	 */
	public void setValidEventAttributes(Set<String> attributes)
	{
		validEventAttributes = attributes;
	}

	/**
	 * Sets the valid attributes, on first use, to those HTMLRenderedAttributes lists for the
	 * nearest class of this renderer.
	 */
	protected void initValidAttributes()
	{
		for (Class<?> c = getClass(); c != Renderer.class; c = c.getSuperclass())
		{
			String[] normal = HTMLRenderedAttributes.getNormalAttributes(c.getName());
			if (normal != null)
			{
				setValidTagAttributes(new HashSet<String>(java.util.Arrays.asList(normal)));
				setValidEventAttributes(new HashSet<String>(java.util.Arrays.asList(HTMLRenderedAttributes.getEventAttributes(c.getName()))));
				return;
			}
		}
	}

	/**
	 * Prepares a component before it is encoded; nothing to do here.
	 *
	 * @param component the component
	 */
	public void initComponent(ECComponent component)
	{
	}

	/**
	 * @return true: the renderer writes the text and the children
	 */
	public boolean getRendersChildren()
	{
		return true;
	}

	/**
	 * Queues the component's server event handlers when the request names one of its events.
	 */
	public void decode(FacesContext ctx, UIComponent uic)
	{
		if (uic instanceof ECComponent)
		{
			((ECComponent) uic).getElementState().decodeEvents(ctx, isImmediate(uic));
		}
	}

	public void encodeBegin(FacesContext ctx, UIComponent uic) throws IOException
	{
		ensureValidAttributes();
		if (uic instanceof ECComponent)
		{
			initComponent((ECComponent) uic);
		}
		encodeScripts(ctx);
		ResponseWriter writer = ctx.getResponseWriter();
		writer.startElement(elementName, uic);
		writeAttributes(uic, ctx, validTagAttributes);
		writeAttributes(uic, ctx, validEventAttributes);
		if (uic instanceof ECComponent)
		{
			ECComponent c = (ECComponent) uic;
			c.getElementState().boundValuesChanged(ctx);
			c.setDirty(false);
		}
	}

	/**
	 * Writes the component's value as text (for a component that shows a value), then the
	 * children.
	 */
	public void encodeChildren(FacesContext ctx, UIComponent uic) throws IOException
	{
		if (uic instanceof ValueHolder && !(uic instanceof EditableValueHolder))
		{
			Object value = ((ValueHolder) uic).getValue();
			if (value != null)
			{
				Converter converter = ((ValueHolder) uic).getConverter();
				ctx.getResponseWriter().writeText(converter != null ? converter.getAsString(ctx, uic, value) : value.toString(), "value");
			}
		}
		for (UIComponent child : uic.getChildren())
		{
			child.encodeAll(ctx);
		}
	}

	public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException
	{
		ctx.getResponseWriter().endElement(elementName);
	}

	/**
	 * Encodes the component for a partial response if it changed (itself, or the value of a
	 * bound property) since it was last rendered.
	 *
	 * @param ctx the faces context
	 * @param uic the component
	 * @return true if it was encoded, with its children; false if only its children may need it
	 * @throws IOException on a write failure
	 */
	public boolean ajaxEncode(FacesContext ctx, UIComponent uic) throws IOException
	{
		ECComponent c = (ECComponent) uic;
		if (c.getElementState().boundValuesChanged(ctx))
		{
			c.setDirty(true);
		}
		if (!c.isDirty())
		{
			return false;
		}
		uic.encodeAll(ctx);
		return true;
	}

	/**
	 * @return the class names of the Scripts the rendered element needs, or null
	 */
	protected List getStaticScripts()
	{
		return null;
	}

	/**
	 * Writes a script that, once the module's script is loaded, creates the client object of a
	 * component: new jsClass({params}, {styles}).
	 *
	 * @param ctx the faces context
	 * @param uic the component
	 * @param jsClass the JavaScript class
	 * @param module the module whose "Loaded" event the creation waits for
	 * @param params the constructor parameters, as JavaScript literals, or null
	 * @param styles the styles, as JavaScript literals, or null
	 * @throws IOException on a write failure
	 */
	protected void encodeJSInitialization(FacesContext ctx, UIComponent uic, String jsClass, String module, Map params, Map styles) throws IOException
	{
		ResponseWriter writer = ctx.getResponseWriter();
		writer.startElement("script", uic);
		writer.writeAttribute("type", "text/javascript", null);
		writer.write("ec.script.executeWhen(\"" + module + "Loaded\", function() { new " + jsClass + "(" + literal(params) + ", " + literal(styles) + "); });");
		writer.endElement("script");
	}

	/**
	 * @param uic the component
	 * @return true if the element must carry the client id even when the id was not set
	 */
	protected boolean needsClientId(UIComponent uic)
	{
		return false;
	}

	/**
	 * @return the event that sends an "ajax" component's change to the server, or null
	 */
	protected String getSubmitEvent()
	{
		return null;
	}

	/**
	 * Writes the given attributes of the component.
	 *
	 * @param uic the component
	 * @param ctx the faces context
	 * @param attributes the attribute names
	 * @throws IOException on a write failure
	 */
	protected void writeAttributes(UIComponent uic, FacesContext ctx, Set attributes) throws IOException
	{
		for (Iterator it = attributes.iterator(); it.hasNext();)
		{
			writeAttribute((String) it.next(), uic, ctx);
		}
	}

	/**
	 * Writes one attribute: "id" as the client id (when set, given by setAutoId, or needed), "styleClass" as class,
	 * event attributes as their handlers' script; others as their value, when set (a false
	 * boolean or a number not above 0 counting as not set).
	 *
	 * @param name the attribute name
	 * @param uic the component
	 * @param ctx the faces context
	 * @throws IOException on a write failure
	 */
	protected void writeAttribute(String name, UIComponent uic, FacesContext ctx) throws IOException
	{
		ensureValidAttributes();
		ResponseWriter writer = ctx.getResponseWriter();
		if ("id".equals(name))
		{
			String id = uic.getId();
			if (needsClientId(uic) || id != null && !id.startsWith(UIViewRoot.UNIQUE_ID_PREFIX)
				|| uic instanceof ECComponent && ((ECComponent) uic).getElementState().isAutoId())
			{
				writer.writeAttribute("id", uic.getClientId(ctx), "id");
			}
			return;
		}
		if (validEventAttributes.contains(name))
		{
			String script = getEventScript(ctx, uic, name);
			if (script != null)
			{
				writer.writeAttribute(name, script, name);
			}
			return;
		}
		Object value = getAttributeValue(ctx, uic, name);
		if (value == null || Boolean.FALSE.equals(value) || value instanceof Integer && ((Integer) value).intValue() <= 0)
		{
			return;
		}
		String html = "styleClass".equals(name) ? "class" : name;
		writer.writeAttribute(html, Boolean.TRUE.equals(value) ? html : value, name);
	}

	/**
	 * @param ctx the faces context
	 * @param uic the component
	 * @param name an attribute name
	 * @return the value to write, or null
	 */
	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		return uic.getAttributes().get(name);
	}

	/**
	 * Builds an event attribute: the client scripts of the event, then, if it has a server handler
	 * (or is the submit event of an "ajax" component), the form submission.
	 *
	 * @param ctx the faces context
	 * @param uic the component
	 * @param event the event name
	 * @return the script, or null
	 */
	protected String getEventScript(FacesContext ctx, UIComponent uic, String event)
	{
		StringBuilder script = new StringBuilder();
		boolean submit = event.equals(getSubmitEvent()) && uic instanceof ECComponent && ((ECComponent) uic).isAjax();
		List<ClientEventContext> handlers = uic instanceof ClientEventSource ? ((ClientEventSource) uic).getEventMap().get(event) : null;
		if (handlers != null)
		{
			for (ClientEventContext c : handlers)
			{
				if (c instanceof ClientServerEventContext)
				{
					submit = true;
				}
				else
				{
					script.append(c.getScript()).append(';');
				}
			}
		}
		else if (uic.getAttributes().get(event) instanceof String)
		{
			script.append(uic.getAttributes().get(event)).append(';');
		}
		if (submit)
		{
			script.append("return ec.jsf.submit(this, '").append(uic.getClientId(ctx)).append(':').append(event).append("');");
		}
		return script.length() == 0 ? null : script.toString();
	}

	/**
	 * @param uic a component
	 * @return true if its events are handled in the apply request values phase
	 */
	protected static boolean isImmediate(UIComponent uic)
	{
		if (uic instanceof EditableValueHolder)
		{
			return ((EditableValueHolder) uic).isImmediate();
		}
		return uic instanceof ActionSource && ((ActionSource) uic).isImmediate();
	}

	private synchronized void ensureValidAttributes()
	{
		if (!validAttributesSet)
		{
			validAttributesSet = true;
			initValidAttributes();
		}
	}

	/**
	 * Writes, before the first element of a page, the client runtime, and the static scripts not
	 * yet written in the page.
	 */
	private void encodeScripts(FacesContext ctx) throws IOException
	{
		Map<String, Object> request = ctx.getExternalContext().getRequestMap();
		Set<String> done = (Set<String>) request.get(SCRIPTS_KEY);
		if (done == null)
		{
			done = new HashSet<String>();
			request.put(SCRIPTS_KEY, done);
			ResponseWriter writer = ctx.getResponseWriter();
			writer.startElement("script", null);
			writer.writeAttribute("type", "text/javascript", null);
			writer.write(RUNTIME);
			writer.endElement("script");
		}
		List scripts = getStaticScripts();
		if (scripts != null)
		{
			for (Object name : scripts)
			{
				if (done.add((String) name))
				{
					Script.forName((String) name).encode(ctx);
				}
			}
		}
	}

	private static String literal(Map map)
	{
		if (map == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		for (Iterator it = map.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append(": ").append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
