/*
 * Renders an Accordion as nested divs: encodeBegin opens two wrapper divs inside the Div markup,
 * encodeChildren writes one panel per child Div, and encodeEnd closes the wrappers and then emits
 * the script initialization. Each panel has a header and a body. The component's style class,
 * x-panel unless set, prefixes every generated class name, and the same expanded state is applied
 * to every panel. encodeChildren checks each child as it goes, so a non-Div child stops rendering
 * after the panels before it have already been written.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.Div;
import ecruiser.render.html.HTML_ButtonRenderer;
import ecruiser.render.html.HTML_DivRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class AccordionRenderer extends HTML_DivRenderer {
    
    public void encodeBegin(FacesContext ctx, UIComponent uic) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();
        Accordion accordion = (Accordion)uic;
        String styleClass = accordion.getStyleClass();
        super.encodeBegin(ctx, uic);
        
        // For the default x-panel class this writes x-panel-bwrap and then x-panel-body
        // x-panel-body-noheader; both divs are left open for encodeEnd to close.
        writer.startElement("div", uic);
        writer.writeAttribute("class", styleClass + "-bwrap", "class");
        writer.startElement("div", uic);
        writer.writeAttribute("class", styleClass + "-body " + styleClass + "-body-noheader", "class");
    }
    
    public void encodeChildren(FacesContext ctx, UIComponent uic) throws IOException { 
        ResponseWriter writer = ctx.getResponseWriter();
        Accordion accordion = (Accordion)uic;
        String styleClass = accordion.getStyleClass();
        // An accordion that is not expandable renders every panel open; otherwise the expanded
        // flag decides. Both flags default to true when unset, so an unconfigured accordion
        // renders open. With expandable true and expanded false, each panel gets the class x-panel
        // x-panel-collapsed and a body with display none.
        boolean expanded = !accordion.isExpandable() || 
            (accordion.isExpandable() && accordion.isExpanded()) ? true : false;
        
        Iterator it = uic.getChildren().iterator();
        while (it.hasNext()) {
            UIComponent child = (UIComponent)it.next();
            if (!(child instanceof Div)) {
                throw new IllegalArgumentException("Accordion children must be of type Div");
            }
            Div div = (Div)child;
            
            writer.startElement("div", uic);
            writer.writeAttribute("style", "width: auto;", "style");
            writer.writeAttribute("class", styleClass + " " + 
                (expanded ? "" : styleClass + "-collapsed"), "class");
            writer.startElement("div", uic);
            writer.writeAttribute("style", "-moz-user-select: none; cursor: pointer;", "style");
            writer.writeAttribute("class", styleClass + "-header x-unselectable x-accordion-hd", "class");
            if (!accordion.isHideCollapseTool()) {
                writer.startElement("div", uic);
                writer.writeAttribute("class", "x-tool x-tool-toggle", "class");
                writer.writeAttribute("expander", "true", "expander");
                writer.write("&nbsp;");
                writer.endElement("div");
            }
            writer.startElement("span", uic);
            writer.writeAttribute("class", styleClass + "-header-text", "class");
            writer.write(div.getTitle() == null ? "" : div.getTitle());
            writer.endElement("span");
            writer.endElement("div");
            
            writer.startElement("div", uic);
            writer.writeAttribute("style", "display: " + 
                (expanded ? "block" : "none")+ ";", "style");
            writer.writeAttribute("class", styleClass + "-bwrap", "class");
            // These setters change the child Div itself, so its width and style class stay
            // overwritten after rendering.
            div.setWidth("auto");
            div.setStyleClass(styleClass + "-body");
            // The title is already written in the header span above, so it is cleared while the
            // Div encodes itself and then put back so later renders still find it.
            String title = div.getTitle();
            div.setTitle(null);
            div.encodeAll(ctx);
            div.setTitle(title);
            writer.endElement("div");
            
            writer.endElement("div");
        }
    }
    
    public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();
        // These two closes pair with the bwrap and body divs opened after super.encodeBegin, so
        // they come before super.encodeEnd.
        writer.endElement("div");
        writer.endElement("div");
        
        super.encodeEnd(ctx, uic);
        
        encodeJSInitialization(ctx, uic, geJSClass(ctx, uic), getJSModule(ctx, uic), getJSParams(ctx, uic), getJSStyles(ctx, uic));
    }

    protected String getJSModule(FacesContext ctx, UIComponent uic) {
        return "bsaccordion";
    }
    protected String geJSClass(FacesContext ctx, UIComponent uic) {
        return "bs.jsf.Accordion";
    }
    protected Map getJSStyles(FacesContext ctx, UIComponent uic) {
        return null;
    }
    protected List getStaticScripts() { 
        List<String> scripts = new ArrayList<String>(1);
        scripts.add(CoreScript.class.getName());
        scripts.add(AccordionScript.class.getName());
        return scripts; 
    }
    
    /**
     * Values are JavaScript literals: strings are wrapped in single quotes and flags become true
     * or false, e.g. id 'form:acc' and animate true. Only animate and expandable reach the client;
     * expanded and hideCollapseTool act only through the markup written in encodeChildren.
     */
    protected Map getJSParams(FacesContext ctx, UIComponent uic) {
        Accordion accordion = (Accordion)uic;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "'" + uic.getClientId(ctx) + "'");
        params.put("styleClass", "'" + accordion.getStyleClass() + "'");
        params.put("animate", "" + accordion.isAnimate());
        params.put("expandable", "" + accordion.isExpandable());
        return params;
    }
    
    protected boolean needsClientId(UIComponent uic) {
        return true;
    }        
    
    protected void initValidAttributes() {
        KCFacesUtils.initValidAttributes(this, HTML_ButtonRenderer.class);
    }
    
}
