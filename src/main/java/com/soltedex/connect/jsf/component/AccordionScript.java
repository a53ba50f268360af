/*
 * Supplies the accordion's client script, read once from accordion.js into a static string that
 * every instance shares, and served by src at application scope.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.jsf.component.util.ResourceResponder;

import ecruiser.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

public class AccordionScript extends Script {

    /* ------------------------------------------------------------- 
     * Static variables
     * ------------------------------------------------------------- */
    
    /** The javascript code for this component */
    private static String CODE=null;
    
    /**
     * Constructs this script component.
     */
    public AccordionScript() throws IOException {
        super();
        setRenderBySrc(true);
        setScope(SCOPE_APPLICATION);
        setType("BSAccordion");
        // Only the first construction reads the resource and later instances reuse the cached
        // text; an IOException from the read leaves CODE null, so the next construction tries
        // again.
        if (CODE == null) {
            StringBuffer code = new StringBuffer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ResourceResponder.writeContent(IconButtonScript.class.getResource("/META-INF/resources/accordion.js"), baos);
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
