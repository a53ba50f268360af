/*
 * Builds one script text from eleven CodeEditor resource files and caches it in a static string
 * for all instances. CodeEditorRenderer creates an instance on each parameter build and passes its
 * responder URL to the client as jsUrl. This is separate from the CodeEditorScript listed among
 * the static scripts.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.jsf.component.util.ResourceResponder;

import ecruiser.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

public class CodeEditorIFrameScript extends Script {

    /* ------------------------------------------------------------- 
     * Static variables
     * ------------------------------------------------------------- */
    
    /** The javascript code for this component */
    private static String CODE=null;
    
    /**
     * Constructs this script component. 
     */
    public CodeEditorIFrameScript() throws IOException {
        super();
        setRenderBySrc(true);
        setScope(SCOPE_APPLICATION);
        setType("BSChart");
        // Only the first construction reads the files; if any read throws, CODE stays null and the
        // next construction reads all of them again.
        if (CODE == null) {
            StringBuffer code = new StringBuffer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Every file is appended to the same stream in the listed order, so the served
                // text contains them in that order. baos.toString decodes the bytes with the
                // platform default charset.
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/util.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/stringstream.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/select.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/undo.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/editor.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/tokenize.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/parsexml.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/parsecss.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/tokenizejavascript.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/parsejavascript.js"), baos);
                ResourceResponder.writeContent(CodeEditorScript.class.getResource("/META-INF/resources/CodeEditor/parsehtmlmixed.js"), baos);
                // The text is appended only after all eleven writes succeed, so a partial read
                // never reaches CODE.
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
