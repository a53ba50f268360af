/*
 * Renders an HTML editor input as the inherited text area wrapped in a one-cell table, then emits
 * script that starts the client-side editor on that table. encodeBegin opens table, tr and td
 * before the superclass writes its markup, and encodeEnd lets the superclass finish before closing
 * them, so the two calls must run as a pair in that order. The table carries the component's
 * client id, which is also passed to the editor script as its id parameter. getStaticScripts names
 * the script class that supplies the editor code, whose type "htmleditor" matches the type passed
 * to the initialization call.
 */
package com.soltedex.connect.jsf.component.htmleditor;

import ecruiser.render.html.HTMLRenderedAttributes;
import ecruiser.render.html.HTML_TextAreaRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import simplica.util.CommonUtils;

public class HTML_HtmlEditorInputRenderer extends HTML_TextAreaRenderer {
    /**
     * Attribute lists are looked up under the text area renderer's class name, not this class, so
     * the editor accepts the same event and tag attributes as a plain text area; a null list skips
     * the matching setter call.
     */
    protected void initValidAttributes() {
        String className = HTML_TextAreaRenderer.class.getName();
        String[] eventAttributes = HTMLRenderedAttributes.getEventAttributes(className);
        String[] normalAttributes = HTMLRenderedAttributes.getNormalAttributes(className);
        if (eventAttributes != null) {
            setValidEventAttributes(new HashSet<String>(Arrays.asList(eventAttributes)));
        }
        if (normalAttributes != null) {
            setValidTagAttributes(new HashSet<String>(Arrays.asList(normalAttributes)));
        }        
    }
    
    public void decode(FacesContext facesContext, UIComponent component) {
        super.decode(facesContext, component);
    }
    
    public void encodeBegin(FacesContext ctx, UIComponent uic) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();
        HtmlEditorInput editorInput = (HtmlEditorInput) uic;
        writer.startElement("table", uic);
        writer.writeAttribute("cellpadding", "0px", "cellpadding");
        writer.writeAttribute("cellspacing", "0px", "cellspacing");
        writer.writeAttribute("border", "0", "border");
        writer.writeAttribute("width", editorInput.getWidth(), "width");
        writer.writeAttribute("height", editorInput.getHeight(), "height");
        // This id is the element the editor script is pointed at through the quoted id parameter
        // built in encodeEnd.
        writer.writeAttribute("id", uic.getClientId(ctx), "id");
        writer.startElement("tr", uic);
        writer.startElement("td", uic);
        super.encodeBegin(ctx, uic);
    }

    public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();
        HtmlEditorInput editorInput = (HtmlEditorInput) uic;
        // The superclass must close its own markup first so the closing td, tr and table tags nest
        // around it.
        super.encodeEnd(ctx, uic);
        writer.endElement("td");
        writer.endElement("tr");
        writer.endElement("table");
        // "Default" is used whenever CommonUtils.isValue rejects the component's toolbar set.
        String toolBar = "Default";
        if (CommonUtils.isValue(editorInput.getToolbarSet())) {
            toolBar = editorInput.getToolbarSet();
        }
        // Each value is wrapped in single quotes so it reaches the script as a JavaScript string
        // literal, e.g. a width of 100% becomes '100%'.
        Map params = new HashMap();
        params.put("id", "'" + editorInput.getClientId(ctx) + "'");
        params.put("basePath", "'" + editorInput.getBasePath() + "'");
        params.put("toolbarSet", "'" + toolBar + "'");
        params.put("editorWidth", "'" + editorInput.getWidth() + "'");
        params.put("editorHeight", "'" + editorInput.getHeight() + "'");
        encodeJSInitialization(ctx, editorInput, "ec.jsf.HtmlEditor", "htmleditor", params, null);
    }

    /**
     * A list holding one class name, the script class that builds the editor's JavaScript.
     */
    protected List getStaticScripts() {
        List scripts = new ArrayList(1);
        scripts.add(HtmlEditorInputScript.class.getName());
        return scripts;
    }
    
    protected void writeAttribute(String name, UIComponent uic, FacesContext ctx) throws IOException {
        // The id attribute is dropped here, leaving the surrounding table as the element that
        // carries the client id.
        if ("id".equals(name)) {
        } else {
            super.writeAttribute(name, uic, ctx);
        }
    }
}
