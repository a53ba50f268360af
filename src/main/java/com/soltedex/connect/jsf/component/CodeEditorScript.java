/*
 * Produces the code editor's static script: codemirror.js and codeEditor.js wrapped in a callback
 * registered with ec.script.executeWhen under bscoreLoaded. The text is built on first
 * construction and cached statically.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.jsf.component.util.ResourceResponder;

import ecruiser.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

public class CodeEditorScript extends Script {

    /* ------------------------------------------------------------- 
     * Static variables
     * ------------------------------------------------------------- */
    
    /** The javascript code for this component */
    private static String CODE=null;
    
    /**
     * Constructs this script component. 
     */
    public CodeEditorScript() throws IOException {
        super();
        setRenderBySrc(true);
        setScope(SCOPE_APPLICATION);
        setType("BSChart");
        // If a read throws, CODE stays null and the whole text is rebuilt on the next
        // construction.
        if (CODE == null) {
            StringBuffer code = new StringBuffer();
            // The beginLoad and endLoad calls bracket the two files under bscodeeditor, the same
            // module name that CodeEditorRenderer returns from getJSModule. The closing text
            // appended at the end finishes both the endLoad call and the callback function opened
            // here.
            code.append("ec.script.executeWhen(\"bscoreLoaded\", function() {");
            code.append("ec.script.beginLoad(\"bscodeeditor\");");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/codemirror.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/codeEditor.js"), baos);
                code.append(baos.toString());
            } finally {
                baos.close();
            }
            code.append("ec.script.endLoad(\"bscodeeditor\");});");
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
