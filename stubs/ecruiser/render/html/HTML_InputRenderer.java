/*
 * Stand-in for ecruiser.render.html.HTML_InputRenderer of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.render.html;

import javax.el.ValueExpression;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import ecruiser.component.EditableElement;
import ecruiser.render.MarkupElementRenderer;

/**
 * Renders an input element, and decodes its request parameter (named by the component's name, else
 * its client id) into the submitted value.
 */
public class HTML_InputRenderer extends MarkupElementRenderer
{
	public HTML_InputRenderer()
	{
		setElementName("input");
	}

	/**
	 * @return false: an input has no content
	 */
	public boolean getRendersChildren()
	{
		return false;
	}

	public void decode(FacesContext ctx, UIComponent uic)
	{
		if (uic instanceof EditableElement && ((EditableElement) uic).isDisabled())
		{
			return;
		}
		if (checkForSubmittedValue(ctx, uic))
		{
			((EditableValueHolder) uic).setSubmittedValue(getRequestValue(ctx, uic));
		}
		super.decode(ctx, uic);
	}

	/**
	 * @param ctx the faces context
	 * @param uic the component
	 * @return true if the request holds a value for the component
	 */
	protected boolean checkForSubmittedValue(FacesContext ctx, UIComponent uic)
	{
		return ctx.getExternalContext().getRequestParameterMap().containsKey(getInputName(ctx, uic));
	}

	/**
	 * @param ctx the faces context
	 * @param uic the component
	 * @return the component's request value
	 */
	protected Object getRequestValue(FacesContext ctx, UIComponent uic)
	{
		return ctx.getExternalContext().getRequestParameterMap().get(getInputName(ctx, uic));
	}

	/**
	 * @param ctx the faces context
	 * @param uic the component
	 * @return the request parameter name: the component's name if set, else its client id
	 */
	protected String getInputName(FacesContext ctx, UIComponent uic)
	{
		String name = uic instanceof EditableElement ? ((EditableElement) uic).getName() : null;
		return name != null ? name : uic.getClientId(ctx);
	}

	/**
	 * Converts the submitted text with the component's converter, else the converter of the value
	 * expression's type.
	 */
	public Object getConvertedValue(FacesContext ctx, UIComponent uic, Object submittedValue) throws ConverterException
	{
		Converter converter = getConverter(ctx, uic);
		return converter != null ? converter.getAsObject(ctx, uic, (String) submittedValue) : submittedValue;
	}

	/**
	 * @param ctx the faces context
	 * @param uic the component
	 * @return the component's converter, else the one registered for its value expression's
	 * type, or null
	 */
	protected Converter getConverter(FacesContext ctx, UIComponent uic)
	{
		Converter converter = ((ValueHolder) uic).getConverter();
		if (converter != null)
		{
			return converter;
		}
		ValueExpression ve = uic.getValueExpression("value");
		Class<?> type = ve == null ? null : ve.getType(ctx.getELContext());
		return type == null || type == String.class || type == Object.class ? null : ctx.getApplication().createConverter(type);
	}

	/**
	 * @param ctx the faces context
	 * @param uic the component
	 * @return the text shown: the submitted value if any, else the converted value, or null
	 */
	protected String getFormattedValue(FacesContext ctx, UIComponent uic)
	{
		Object submitted = ((EditableValueHolder) uic).getSubmittedValue();
		if (submitted != null)
		{
			return submitted.toString();
		}
		Object value = ((ValueHolder) uic).getValue();
		if (value == null)
		{
			return null;
		}
		Converter converter = getConverter(ctx, uic);
		return converter != null ? converter.getAsString(ctx, uic, value) : value.toString();
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		if ("name".equals(name))
		{
			return getInputName(ctx, uic);
		}
		if ("value".equals(name))
		{
			return getFormattedValue(ctx, uic);
		}
		return super.getAttributeValue(ctx, uic, name);
	}

	protected boolean needsClientId(UIComponent uic)
	{
		return true;
	}

	protected String getSubmitEvent()
	{
		return "onchange";
	}
}
