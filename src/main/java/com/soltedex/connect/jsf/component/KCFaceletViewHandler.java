package com.soltedex.connect.jsf.component;

import com.soltedex.connect.gui.lib.BaseServlet;
import com.sun.facelets.FaceletFactory;
import com.sun.facelets.FaceletViewHandler;

import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Customized Facelet ViewHandler
 *
 */
public class KCFaceletViewHandler extends FaceletViewHandler {

    private FaceletFactory faceletFactory;

    public KCFaceletViewHandler(ViewHandler parent) {
        super(parent);
    }

    /**
     * Keeps the factory it creates so that getFaceletFactory can return it. That getter returns
     * null until this method has run.
     */
    @Override
    protected FaceletFactory createFaceletFactory(com.sun.facelets.compiler.Compiler c) {
        this.faceletFactory = super.createFaceletFactory(c);
        return this.faceletFactory;
    }

    /**
     * Every JSF request starts here or in createView: the request is made the current one of its
     * thread, as BaseServlet does for the JSP pages, so that the business objects find the
     * session's user (GUIRuntime).
     */
    @Override
    public UIViewRoot restoreView(FacesContext context, String viewId) {
        BaseServlet.setRequest((HttpServletRequest) context.getExternalContext().getRequest());
        return super.restoreView(context, viewId);
    }

    @Override
    public UIViewRoot createView(FacesContext context, String viewId) {
        BaseServlet.setRequest((HttpServletRequest) context.getExternalContext().getRequest());
        return super.createView(context, viewId);
    }

    public FaceletFactory getFaceletFactory() {
        return this.faceletFactory;
    }

}
