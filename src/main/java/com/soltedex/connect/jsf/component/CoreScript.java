/*
 * Supplies core.js as an application-scoped script of type BSCore, reading the resource on first
 * construction and caching it in a static string. AccordionRenderer and CodeEditorRenderer both
 * list it first in their static scripts, and the code editor script waits for bscoreLoaded before
 * running.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.jsf.component.util.ResourceResponder;

import ecruiser.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

public class CoreScript extends Script {

    /* ------------------------------------------------------------- 
     * Static variables
     * ------------------------------------------------------------- */
    
    /** The javascript code for this component */
    private static String CODE=null;
    
    /**
     * Constructs this script component.
     */
    public CoreScript() throws IOException {
        super();
        setRenderBySrc(true);
        setScope(SCOPE_APPLICATION);
        setType("BSCore");
        // Later instances skip the read; a failed read leaves CODE null, so the next construction
        // retries it.
        if (CODE == null) {
            StringBuffer code = new StringBuffer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ResourceResponder.writeContent(CoreScript.class.getResource("/META-INF/resources/core.js"), baos);
                code.append(baos.toString());
            } finally {
                baos.close();
            }
            CODE = code.toString();
        }
        setCode(CODE);        
    }
    
    /**
     * Does nothing; the script code is static.
     * 
     * @param ctx The facesContext
     */ 
    protected void refresh(FacesContext ctx) {
    }
    
}
