/*
 * Stand-in for ecruiser.render.html.HTML_ButtonRenderer of the ecruiser JSF component library
 * (not served by any registry).
 */
package ecruiser.render.html;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import ecruiser.component.Button;
import ecruiser.component.ECComponent;
import ecruiser.render.MarkupElementRenderer;

/**
 * Renders a Button as an input element of type submit (unless another type is set), and queues
 * an ActionEvent when it was the button that submitted the form.
 */
public class HTML_ButtonRenderer extends MarkupElementRenderer
{
	public HTML_ButtonRenderer()
	{
		setElementName("input");
	}

	/**
	 * Gives a button with no CSS class the class "ec-button".
	 */
	public void initComponent(ECComponent component)
	{
		if (component.getStyleClass() == null)
		{
			component.setStyleClass("ec-button");
		}
	}

	/**
	 * @return false: the button's label is its value
	 */
	public boolean getRendersChildren()
	{
		return false;
	}

	public void decode(FacesContext ctx, UIComponent uic)
	{
		Button button = (Button) uic;
		if (button.getDisabled())
		{
			return;
		}
		String id = uic.getClientId(ctx);
		if (ctx.getExternalContext().getRequestParameterMap().containsKey(id))
		{
			uic.queueEvent(new ActionEvent(uic));
		}
		super.decode(ctx, uic);
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		if ("name".equals(name))
		{
			return uic.getClientId(ctx);
		}
		if ("type".equals(name))
		{
			String type = ((Button) uic).getType();
			return type != null ? type : "submit";
		}
		return super.getAttributeValue(ctx, uic, name);
	}

	protected boolean needsClientId(UIComponent uic)
	{
		return true;
	}

	protected String getSubmitEvent()
	{
		return "onclick";
	}
}
