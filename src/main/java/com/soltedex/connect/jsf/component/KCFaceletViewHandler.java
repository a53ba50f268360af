package com.soltedex.connect.jsf.component;

import com.sun.facelets.FaceletFactory;
import com.sun.facelets.FaceletViewHandler;

import javax.faces.application.ViewHandler;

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

    public FaceletFactory getFaceletFactory() {
        return this.faceletFactory;
    }

}
