package com.soltedex.connect.jsf.component;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.ContentElement;
import ecruiser.render.html.HTML_SpanRenderer;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class OutputFormatRenderer extends HTML_SpanRenderer {

	@Override
	public boolean ajaxEncode(FacesContext context, UIComponent component)
			throws IOException {
	    ContentElement input = (ContentElement)component;
		String message = getMessage(component);
		String renderedMessage = (String) component.getAttributes().get("renderedMessage");
		if(renderedMessage != null){
		    // if rendered message is different from the text property, set it dirty for partial submit response
		    if(!renderedMessage.equals(message))
		        input.setDirty(true);
		} else if(message != null){
		    // if renderedMessage has not been set yet, set it dirty for partial submit response
		    input.setDirty(true);  
		}
		
		// This repeats the changed-message check above and has no further effect.
		if(null != renderedMessage && !renderedMessage.equals(message)){
		    input.setDirty(true);
		}
		return super.ajaxEncode(context, component);
	}

	protected void initValidAttributes() {
		KCFacesUtils.initValidAttributes(this, HTML_SpanRenderer.class);
	}

	@Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
    	// The component cast in getMessage requires a ContentElement.
    	if(context==null || component==null) throw new NullPointerException();

        ResponseWriter out = context.getResponseWriter();
        String msg = getMessage(component);
        // remember the rendered message for ajaxEncode so that it knows what was rendered compared to the current value
        // for partial submit responses
        component.getAttributes().put("renderedMessage", msg);
        // Escaping is on unless the escape attribute is Boolean false or a string other than
        // "true" (ignoring case).
        Boolean escape=Boolean.TRUE;
        Object escapeAttr=component.getAttributes().get("escape");
        if (escapeAttr!=null) {
            if (escapeAttr instanceof Boolean) {
                escape=(Boolean) escapeAttr;
            } else if (escapeAttr instanceof String) {
                try {
                    escape=Boolean.valueOf((String) escapeAttr);
                } catch (Throwable t) {
                    // doesn't matter, just use default
                }
            }
        }
        if (escape) {
            out.writeText(msg, "value");
        } else {
            out.write(msg);
        }
    }

	private String getMessage(UIComponent component) {
	    ContentElement input = (ContentElement)component;
		String text = input.getText();
		List<Object> parameterList = new ArrayList<Object>();
		for (UIComponent kid: component.getChildren()) {
			if( !(kid instanceof UIParameter) ) {
				continue;
			}
			UIParameter param = (UIParameter) kid;
			parameterList.add(param.getValue());
		}
		String message = null;
		// Parameters are positional in child order, so the first UIParameter fills {0}.
		// MessageFormat throws on malformed patterns and on a null text.
		if(parameterList.size() > 0){
		    message = MessageFormat.format(text, parameterList.toArray(new Object[parameterList.size()]));
		} else {
		    message = text;
		}
		// root out null values
		if (message == null) { 
			// A null text with no parameters renders as an empty string.
			message = "";
		}
		return message;
	}
	
}
