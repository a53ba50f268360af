/*
 * Builds the JavaScript for the "htmleditor" script type, application-scoped and rendered by
 * source reference. The code waits for "bscoreLoaded", marks the start of the htmleditor load,
 * inlines two classpath resources read through ResourceResponder.writeContent, publishes FCKeditor
 * on window, and marks the end of the load. The text is built by the first constructor call and
 * cached statically, so later instances reuse it.
 */
package com.soltedex.connect.jsf.component.htmleditor;

import com.soltedex.connect.jsf.component.util.ResourceResponder;

import ecruiser.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

public class HtmlEditorInputScript extends Script {
    /**
     * Shared across all instances; null until the first construction builds the code.
     */
    private static String CODE = null;

    public HtmlEditorInputScript() throws IOException {
        setRenderBySrc(true);
        setScope(SCOPE_APPLICATION);
        setType("htmleditor");        
        if(CODE == null) {
            StringBuffer code = new StringBuffer();
            code.append("ec.script.executeWhen(\"bscoreLoaded\", function() {ec.script.beginLoad(\"");
            code.append("htmleditor");
            code.append("\");");            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ResourceResponder.writeContent(HtmlEditorInputScript.class.getResource(
                    "/META-INF/resources/fckeditor.js"), baos);
                // toString uses the platform default charset; the reset empties the buffer so the
                // second resource is not appended after the first.
                code.append(baos.toString());
                baos.reset();
                // Emitted between the two resources, so the window binding appears after the first
                // resource's code and before the second's.
                code.append("window.FCKeditor = FCKeditor;");
                ResourceResponder.writeContent(HtmlEditorInputScript.class.getResource(
                    "/META-INF/resources/htmlEditor.js"), baos);
                code.append(baos.toString());
            } finally {
                baos.close();
            }
            code.append("ec.script.endLoad(\"");
            code.append("htmleditor");
            code.append("\");});");            
            CODE = code.toString();
        }
        // Assigned on every construction, including those that reuse the cached text.
        setCode(CODE);
    }

    protected void refresh(FacesContext ctx) {
    }
}
