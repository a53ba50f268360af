/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of Window.
 */
package ecruiser.render.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import ecruiser.advanced.window.Window;

/**
 * Renders an open Window as a box with a title bar over a mask that covers the page, and a closed
 * one as an empty hidden div.
 */
public class HTML_WindowRenderer extends HTML_DivRenderer
{
	public void encodeBegin(FacesContext ctx, UIComponent uic) throws IOException
	{
		Window window = (Window) uic;
		ResponseWriter writer = ctx.getResponseWriter();
		if (window.isVisible())
		{
			writer.startElement("div", uic);
			writer.writeAttribute("class", "ec-window-mask", null);
			writer.writeAttribute("style", "position:fixed;left:0;top:0;width:100%;height:100%;background:rgba(0,0,0,0.3);z-index:1000;", null);
			writer.endElement("div");
		}
		super.encodeBegin(ctx, uic);
		if (window.isVisible())
		{
			writer.startElement("div", uic);
			writer.writeAttribute("class", "ec-window-header", null);
			writer.writeAttribute("style", "font-weight:bold;padding:4px;border-bottom:1px solid #888;", null);
			writer.writeText(window.getTitle() == null ? "" : window.getTitle(), null);
			writer.endElement("div");
		}
	}

	public void encodeChildren(FacesContext ctx, UIComponent uic) throws IOException
	{
		if (((Window) uic).isVisible())
		{
			super.encodeChildren(ctx, uic);
		}
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		Window window = (Window) uic;
		if ("title".equals(name))
		{
			return null;
		}
		if ("styleClass".equals(name) && window.getStyleClass() == null)
		{
			return "ec-window";
		}
		if ("style".equals(name))
		{
			Object style = super.getAttributeValue(ctx, uic, name);
			return window.isVisible()
				? "position:fixed;left:50%;top:10%;transform:translateX(-50%);background:#fff;border:1px solid #888;z-index:1001;min-width:300px;" + (style == null ? "" : style)
				: "display:none";
		}
		return super.getAttributeValue(ctx, uic, name);
	}

	protected boolean needsClientId(UIComponent uic)
	{
		return true;
	}
}
