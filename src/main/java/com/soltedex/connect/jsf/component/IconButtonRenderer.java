/*
 * IconButtonRenderer wraps the button in a three-by-three table whose border cells carry class
 * names built from the base style class, with the button element in the middle cell. encodeBegin
 * opens the table, the tbody, the first row and the second row up to the middle cell and an em. It
 * then lets the base renderer write the button and writes the value as text. encodeEnd closes the
 * button, the em and the middle cell, then writes the rest of the grid. Each method leaves open
 * elements that the other closes, so the two must be changed together. A client-side
 * bs.jsf.IconButton object is set up for every button.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.ECComponent;
import ecruiser.render.html.HTML_ButtonRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * an alternative button renderer that wraps the button in a table
 */
public class IconButtonRenderer extends HTML_ButtonRenderer {

    public IconButtonRenderer(){
        // The inherited rendering emits a button element, which sits inside the em of the middle
        // cell.
        setElementName("button");
    }

    public void initComponent(ECComponent component) {
        //no component initialization needed
    }

	public void encodeBegin(FacesContext context, UIComponent component)
		throws IOException {
		
		IconButton iconButton = (IconButton) component;		

		String scale = iconButton.getScale();
		String iconAlign = iconButton.getIconAlign();
		String styleClass = iconButton.getStyleClass();
		String disabledClass = iconButton.getDisabledClass();
		boolean inline = iconButton.isInline();
		
		ResponseWriter writer = context.getResponseWriter();

		writer.startElement("table", iconButton);
		// The client id goes on the table; the writeAttribute override skips id, so the button
		// itself gets none from it.
		writer.writeAttribute("id",component.getClientId(context), null);		
		if (inline) {
			writer.writeAttribute("style","display:inline;vertical-align:top;margin-left:5px;", null);
		}
		String s;
		// Example with styleClass x-btn: an icon class plus a value gives x-btn x-btn-text-icon,
		// an icon class without a value gives x-btn x-btn-icon, and no icon class gives x-btn
		// x-btn-noicon.
		if (styleClass != null) { 
			Object value = iconButton.getValue();
			String iconClass = iconButton.getIconClass();
			s = styleClass + " ";
			s += iconClass != null ? 
			(value != null ? styleClass + "-text-icon" : styleClass + "-icon") :
			styleClass + "-noicon";

			writer.writeAttribute("class",s,"styleClass");
		}
		// getDisabledClass falls back to a default and never returns null, so this rests on the
		// disabled state alone.
		if (iconButton.getDisabled() && disabledClass != null) {
			writer.writeAttribute("disabled","true","disabled");			
		}
		
		writer.writeAttribute("style","width: auto;","style");
		writer.writeAttribute("cellspacing","0","cellspacing");
		writer.writeAttribute("cellpadding","0","cellpadding");
		
		//tbody
		writer.startElement("tbody", iconButton);
		if (styleClass != null) { 
	        // With the default scale and alignment and x-btn this gives x-btn-medium
	        // x-btn-icon-medium-left.
	        s = styleClass + "-" + scale + " " +
            styleClass + "-icon-" + scale + "-" + iconAlign; 
			writer.writeAttribute("class", s, "styleClass");
		}

		//row 1
        writer.startElement("tr",component);
       
        writer.startElement("td",component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-tl", "class");
        writer.startElement("i", component);
        // Written raw so the entity reaches the page as a non-breaking space.
        writer.write("&#160;");
        writer.endElement("i");
        writer.endElement("td");
        
        writer.startElement("td",component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-tc", "class");
        writer.endElement("td");

        writer.startElement("td",component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-tr", "class");
        writer.startElement("i", component);
		writer.write("&#160;");
		writer.endElement("i");
		writer.endElement("td");

        writer.endElement("tr");

		//row 2
		writer.startElement("tr", component);
        writer.startElement("td",component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-ml", "class");
        writer.startElement("i", component);
		writer.write("&#160;");
		writer.endElement("i");
		writer.endElement("td");
		
		writer.startElement("td", component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-mc", "class");

        writer.startElement("em", component);
		writer.writeAttribute("unselectable", "on", "unselectable");		
		
		// The base renderer's start of the button goes inside the em opened above.
		super.encodeBegin(context,component);

        Object value=iconButton.getValue();
		// The value becomes the button's text content, written as escaped text.
		writer.writeText(value!=null?value.toString():"", null);
	}

	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		IconButton iconButton = (IconButton) component;
		String styleClass = iconButton.getStyleClass();
		ResponseWriter writer = context.getResponseWriter();
	
		// Closing the button first keeps the nesting right: the button, then the em, then the
		// middle td opened in encodeBegin.
		super.encodeEnd(context,component);
		
        writer.endElement("em");

		writer.endElement("td");

        writer.startElement("td",component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-mr", "class");
        writer.startElement("i", component);
        writer.write("&#160;");
        writer.endElement("i");            	
		writer.endElement("td");

        writer.endElement("tr");

		//row 3
        writer.startElement("tr",component);
       
        writer.startElement("td",component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-bl", "class");
        writer.startElement("i", component);
		writer.write("&#160;");
		writer.endElement("i");
		writer.endElement("td");
		
		writer.startElement("td",component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-bc", "class");
        writer.endElement("td");

        writer.startElement("td",component);
        if (styleClass!=null)
            writer.writeAttribute("class",styleClass + "-br", "class");
        writer.startElement("i",component);
		writer.write("&#160;");
        writer.endElement("i");
		writer.endElement("td");
							
        writer.endElement("tr");
		
		writer.endElement("tbody");			
		writer.endElement("table");


        // Unlike the table markup, this runs for every button; the parameters come from
        // getJSParams.
        encodeJSInitialization(context, component,
                 geJSClass(context, component),
                 getJSModule(context, component),
                 getJSParams(context, component),
                 getJSStyles(context, component));

  }

    protected String getJSModule(FacesContext context, UIComponent uic) {
        return "bsiconbutton";
    }

    protected String geJSClass(FacesContext context, UIComponent uic) {
        return "bs.jsf.IconButton";
    }

    protected Map getJSStyles(FacesContext context, UIComponent uic) {
        return null;
    }


    protected List getStaticScripts() {
        List<String> staticScripts = new ArrayList<String>(1);
        staticScripts.add(CoreScript.class.getName());
        staticScripts.add(IconButtonScript.class.getName());
        return staticScripts;
    }

    protected Map getJSParams(FacesContext context, UIComponent uic) {
        IconButton button = (IconButton) uic;
        Map<String,String> jsParams = new HashMap<String,String>();

        jsParams.put("id","'" + uic.getClientId(context)  +"'");
        // disabled is left unquoted so it arrives as a boolean literal, while the class names are
        // quoted as strings, e.g. disabledClass:'x-item-disabled'.
        jsParams.put("disabled","" + button.getDisabled());
        jsParams.put("disabledClass","'" + button.getDisabledClass() + "'");
        jsParams.put("styleClass","'" + button.getStyleClass() + "'");

        return jsParams;
    }


	// Override to skip id and value, and to write styleClass as the -text class plus the icon class
	protected void writeAttribute(String name, UIComponent component, FacesContext context)
	  throws IOException {		
	  ResponseWriter writer = context.getResponseWriter();

	  // The id already sits on the wrapping table and the value is written as text in encodeBegin,
	  // so neither is written as a button attribute.
	  if ("id".equals(name) || "value".equals(name)) {
		 // do not write
	  } else if ("styleClass".equalsIgnoreCase(name)) {
		// add the -text suffix and the icon class
		IconButton button = (IconButton) component;
		String styleClass = button.getStyleClass();
			if (styleClass != null) { 
				// Example: x-btn with icon class icon-save gives class x-btn-text icon-save;
				// without an icon class it gives x-btn-text.
				styleClass = styleClass + "-text";
				String iconClass = button.getIconClass();
				if (iconClass != null)
					styleClass += " " + iconClass;
				writer.writeAttribute("class", styleClass, "styleClass");
			}
	   } else { 
		  super.writeAttribute(name, component, context);
	  }
	}

    protected void initValidAttributes() {
        // Reuses the attribute set of the plain button renderer.
        KCFacesUtils.initValidAttributes(this,HTML_ButtonRenderer.class);
    }


}
