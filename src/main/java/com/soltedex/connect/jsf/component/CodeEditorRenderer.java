package com.soltedex.connect.jsf.component;

import com.soltedex.connect.jsf.component.util.ResourceResponder;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.control.ResponderManager;
import ecruiser.render.html.HTML_TextAreaRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * This renderer generates the DHTML necessary for a Code Editor (rich Code Editor).
 */
public class CodeEditorRenderer extends HTML_TextAreaRenderer {
    
    /**
     * Ends the element and performs the JS initialization script.
     * 
     * @param ctx The facesContext.
     * @param uic The component to be rendered.
     */
    public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException {
        super.encodeEnd(ctx, uic);
        
        // The JS object is initialized after the superclass has closed the textarea element.
        encodeJSInitialization(ctx, uic, geJSChartClass(ctx, uic), getJSModule(ctx, uic), getJSParams(ctx, uic), getJSStyles(ctx, uic));
    }
    
    /**
     * This method returns the module name of the code editor.
     */
    protected String getJSModule(FacesContext ctx, UIComponent uic) {
        return "bscodeeditor";
    }
    
    /**
     * This method returns styles that should be applied to the component.
     */
    protected Map getJSStyles(FacesContext ctx, UIComponent uic) {
        return null;
    }
    
    /**
     * Returns the parameters to be supplied to the code editor component's constructor.
     */
    protected Map getJSParams(FacesContext ctx, UIComponent uic) {
        HashMap<String, String> params = new HashMap<String, String>();
        CodeEditor editor = (CodeEditor)uic;
        params.put("id", "'" + uic.getClientId(ctx) + "'");
        // An unset size is sent as the bare JS literal null rather than a quoted string.
        params.put("width", editor.getWidth() != null ? 
                "'" + editor.getWidth() + "'" : "null");
        params.put("height", editor.getHeight() != null ? 
                "'" + editor.getHeight() + "'" : "null");
        // Each call creates a fresh responder and encodes its URL for this request.
        ResourceResponder css = new ResourceResponder("/META-INF/resources/CodeEditor/editor.css", "text/css");
        params.put("cssUrl", "'" + ResponderManager.encodeResponder(css, ctx) + "'");
        try {
            // Building the script can fail while reading resources; the IOException is rethrown
            // unchecked as a FacesException because this method cannot throw it.
            CodeEditorIFrameScript script = new CodeEditorIFrameScript();
            params.put("jsUrl", "'" + ResponderManager.encodeResponder(script, ctx) + "'");
        } catch (IOException e) {
            throw new FacesException(e);
        }
        
        return params;
    }
    
    /**
     * Returns the class name of the code editor component.
     */
    protected String geJSChartClass(FacesContext ctx, UIComponent uic) {
        return "bs.jsf.CodeEditor";
    }
    
    public boolean getRendersChildren() {
        return true;
    }
    
    /**
     * List the static scripts required by the component to render.
     */
    protected List getStaticScripts() { 
        List<String> scripts = new ArrayList<String>(1);
        scripts.add(CoreScript.class.getName());
        scripts.add(CodeEditorScript.class.getName());
        return scripts; 
    }
    
    protected void initValidAttributes() {
        KCFacesUtils.initValidAttributes(this, HTML_TextAreaRenderer.class);
    }

    
    
}
