package com.soltedex.connect.jsf.component;

import com.soltedex.connect.survey.util.KCFacesUtils;
import com.sun.facelets.Facelet;
import com.sun.facelets.FaceletFactory;

import ecruiser.render.html.HTML_DivRenderer;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * This renderer mimics the behavior of ecruiser's Div, but handles changes to
 * the "src" attribute, by replacing the contents of the Div during a render. 
 *
 */
public class FaceletPanelRenderer extends HTML_DivRenderer {

    /**
     * Declared here, but not used by the code shown.
     */
    protected final static Logger log = Logger.getLogger("FaceletPanelRenderer");

    /**
     * If the "src" value of the panel has changed since the last time the panel was
     * rendered, then we switch the facelet innards.
     * 
     */
    public boolean ajaxEncode(FacesContext ctx, UIComponent uic) throws IOException {
        // The source check must run before the superclass encodes, so that the new children are
        // the ones rendered.
        checkSrc(ctx, (FaceletPanel)uic);
        return super.ajaxEncode(ctx, uic);
    }

    /**
     * If the "src" value of the panel has changed since the last time the panel was
     * rendered, then we switch the facelet innards.
     * 
     */
    public void encodeChildren(FacesContext ctx, UIComponent uic) throws IOException { 
        checkSrc(ctx, (FaceletPanel)uic);
        super.encodeChildren(ctx, uic);
    }


    protected boolean needsClientId(UIComponent uic){
        return true;
    }

    /**
     * If the "src" value of the panel has changed since the last time the panel was
     * rendered, then we remove all the previous children, and then re-apply a new 
     * facelet to the panel.
     */
    private void checkSrc(FacesContext ctx, FaceletPanel panel) throws IOException { 
        String src = panel.getSrc();
        String lastSrc = (String) panel.getAttribute("lastRenderedSrc");
        // An empty src is handled like null: existing children are removed once, and nothing is
        // applied.
        if (src != null && src.length() != 0) {
            if (!src.equals(lastSrc)){
                // Bindings are nulled first so that backing beans do not keep pointers to the
                // children about to be discarded.
                clearChildrenValueBindings(ctx, panel);
                panel.getChildren().clear();
                
                ViewHandler vh = ctx.getApplication().getViewHandler();
                // With any other view handler the children are still cleared, but nothing is
                // applied and lastRenderedSrc is left unchanged, so the clear repeats on every
                // render.
                if (vh instanceof KCFaceletViewHandler) {
                    KCFaceletViewHandler viewHandler = (KCFaceletViewHandler)vh;
                    FaceletFactory factory = viewHandler.getFaceletFactory();
                    Facelet facelet = factory.getFacelet(src);
                    facelet.apply(ctx, panel);
                    // MARK_ID is removed so facelet bookkeeping does not treat these children as
                    // its own on later applies.
                    clearFaceletMarking(panel);
                    panel.setDirty(true);
                    panel.setAttribute("lastRenderedSrc", src);
                }
            }            
        } else if (lastSrc != null && lastSrc.length() > 0){
            clearChildrenValueBindings(ctx, panel);
            panel.getChildren().clear();
            panel.setDirty(true);
            // This sets lastRenderedSrc to the current null or empty src, so this branch runs only
            // once.
            panel.setAttribute("lastRenderedSrc", src);
        }
    }

    
    /**
     * Clear the facelet marking from the subcomponents of the incoming component. This
     * method recurses across the child tree.
     * 
     * @param c
     */
    public void clearFaceletMarking(UIComponent c) {
        if(c == null) {
            return;
        }
        c.getAttributes().remove("com.sun.facelets.MARK_ID");
        
        Iterator itr = c.getFacetsAndChildren();
        while(itr.hasNext()) {
            UIComponent uic = (UIComponent) itr.next();
            clearFaceletMarking(uic);
        }
    }
    
    /**
     * Clear the value bindings from the children and facets of the incoming component. This
     * method recurses across the tree.
     * 
     * @param c
     */
    public void clearChildrenValueBindings(FacesContext ctx, UIComponent c) { 
        if(c == null) {
            return;
        }
        
        Iterator itr = c.getFacetsAndChildren();
        while(itr.hasNext()) {
            UIComponent uic = (UIComponent) itr.next();
            // Only "binding" expressions are reset; other value bindings on the children are kept.
            ValueBinding vb = uic.getValueBinding("binding");
            if (vb != null){
                vb.setValue(ctx, null);
            }
            clearChildrenValueBindings(ctx, uic);
        }
    }

    /**
     * Initializes the attributes valid for this renderer.
     * 
     */
    protected void initValidAttributes() { 
        KCFacesUtils.initValidAttributes(this, HTML_DivRenderer.class);
    }
    
}
