/*
 * Stand-in for ecruiser.render.html.HTMLRenderedAttributes of the ecruiser JSF component library
 * (not served by any registry).
 */
package ecruiser.render.html;

import java.util.HashMap;
import java.util.Map;

/**
 * The component attributes each HTML renderer class writes as element attributes, and the event
 * attributes it writes.
 */
public class HTMLRenderedAttributes
{
	private static final String[] CORE = { "id", "style", "styleClass", "title", "lang", "dir" };
	private static final String[] EVENTS = { "onclick", "ondblclick", "onmousedown", "onmouseup", "onmouseover", "onmousemove", "onmouseout",
		"onkeypress", "onkeydown", "onkeyup" };
	private static final String[] FIELD_EVENTS = join(EVENTS, "onchange", "onfocus", "onblur", "onselect");
	private static final Map<String, String[]> NORMAL = new HashMap<String, String[]>();
	private static final Map<String, String[]> EVENT = new HashMap<String, String[]>();

	static
	{
		put("HTML_DivRenderer", CORE, EVENTS);
		put("HTML_SpanRenderer", CORE, EVENTS);
		put("HTML_TableRenderer", join(CORE, "border", "cellpadding", "cellspacing", "width", "height", "align"), EVENTS);
		put("HTML_TableRowRenderer", join(CORE, "align", "valign"), EVENTS);
		put("HTML_TableCellRenderer", join(CORE, "align", "valign", "width", "height", "colspan", "rowspan", "nowrap"), EVENTS);
		put("HTML_InputRenderer", join(CORE, "type", "name", "value", "size", "maxlength", "disabled", "readonly", "alt", "accesskey", "tabindex",
			"autocomplete"), FIELD_EVENTS);
		put("HTML_TextAreaRenderer", join(CORE, "name", "rows", "cols", "disabled", "readonly", "accesskey", "tabindex"), FIELD_EVENTS);
		put("HTML_SelectRenderer", join(CORE, "name", "size", "disabled", "tabindex"), FIELD_EVENTS);
		put("HTML_DataTableRenderer", join(CORE, "border", "cellpadding", "cellspacing", "width"), EVENTS);
		put("HTML_ButtonRenderer", join(CORE, "type", "name", "value", "disabled", "accesskey", "tabindex"), join(EVENTS, "onfocus", "onblur"));
	}

	/**
	 * @param className a renderer class name
	 * @return its event attributes, or null for a class not listed
	 */
	public static String[] getEventAttributes(String className)
	{
		String[] names = EVENT.get(className);
		return names == null ? null : names.clone();
	}

	/**
	 * @param className a renderer class name
	 * @return its other attributes, or null for a class not listed
	 */
	public static String[] getNormalAttributes(String className)
	{
		String[] names = NORMAL.get(className);
		return names == null ? null : names.clone();
	}

	private static void put(String simpleName, String[] normal, String[] events)
	{
		NORMAL.put("ecruiser.render.html." + simpleName, normal);
		EVENT.put("ecruiser.render.html." + simpleName, events);
	}

	private static String[] join(String[] names, String... more)
	{
		String[] all = new String[names.length + more.length];
		System.arraycopy(names, 0, all, 0, names.length);
		System.arraycopy(more, 0, all, names.length, more.length);
		return all;
	}
}
