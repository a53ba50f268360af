/*
 * FrameRenderer writes a Frame as an iframe element. After the Div renderer's attributes it adds
 * src, uses the client id as both id and name, and writes the optional attributes only when they
 * are set. When the resize flag is on, the element gets an onload handler. After the element
 * closes, a client-side bs.jsf.Frame object is set up in the bsframe module, the same name
 * FrameScript uses as its script type.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.render.html.HTML_DivRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class FrameRenderer extends HTML_DivRenderer {

    public FrameRenderer() {
        // Makes the inherited Div rendering emit iframe instead of div.
        setElementName("iframe");
    }

    protected void writeAttributes(
            UIComponent uic, FacesContext context, Set attributes
    ) throws IOException {

        super.writeAttributes(uic, context, attributes);

        ResponseWriter writer = context.getResponseWriter();
        Frame frame = (Frame) uic;
        String src = frame.getSrc();

        writer.writeAttribute("src", src, "src");
        // Id and name share the client id, so the frame can be found by id and targeted by name.
        writer.writeAttribute("id", frame.getClientId(context), "id");
        writer.writeAttribute("name", frame.getClientId(context), "name");

        // This is the same flag that encodeEnd checks, so the onload hook and the script setup
        // appear together or not at all.
        if (frame.isResizeFrame()) {
            writer.writeAttribute("onload", "bs_jsf_Frame_resizeFrame(this);",
                "onload");
        }

        writeAttrIfNotNull(writer, "frameborder", frame.getFrameborder());
        writeAttrIfNotNull(writer, "scrolling", frame.getScrolling());
        writeAttrIfNotNull(writer, "height", frame.getHeight());
        writeAttrIfNotNull(writer, "width", frame.getWidth());

    }

    /**
     * Only null is skipped; an empty string is still written as an empty attribute.
     */
    private void writeAttrIfNotNull(ResponseWriter writer, String attrName,
        String attrValue) throws IOException {
        if (null != attrValue) {
            writer.writeAttribute(attrName, attrValue, attrName);
        }
    }

    public void encodeEnd(FacesContext context, UIComponent uic)
            throws IOException {

        super.encodeEnd(context, uic);

        Frame frame = (Frame) uic;
        if (frame.isResizeFrame()) {
            encodeJSInitialization(context, uic, geJSClass(context, uic),
                    getJSModule(context, uic), getJSParams(context, uic),
                    getJSStyles(context, uic));
        }

    }

    protected String getJSModule(FacesContext context, UIComponent uic) {
        return "bsframe";
    }

    protected String geJSClass(FacesContext context, UIComponent uic) {
        return "bs.jsf.Frame";
    }

    protected Map getJSStyles(FacesContext context, UIComponent uic) {
        return null;
    }

    protected Map getJSParams(FacesContext context, UIComponent uic) {
        Map<String,String> jsParams = new HashMap<String,String>();
        // The id is quoted so it reaches the script as a string literal, e.g. client id form:map
        // becomes 'form:map'.
        jsParams.put("id", "'" + uic.getClientId(context) +"'");
        return jsParams;
    }

    protected List getStaticScripts() {
        // CoreScript is listed first, then FrameScript, whose type is bsframe.
        List<String> staticScripts = new ArrayList<String>(1);
        staticScripts.add(CoreScript.class.getName());
        staticScripts.add(FrameScript.class.getName());
        return staticScripts;
    }


    protected void initValidAttributes() {
        // Reuses the attribute set of the plain Div renderer.
        KCFacesUtils.initValidAttributes(this, HTML_DivRenderer.class);
    }

}
