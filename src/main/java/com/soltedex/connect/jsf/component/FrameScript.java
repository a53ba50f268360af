/*
 * FrameScript reads frame.js from the classpath at construction and holds its text as
 * application-scoped script code, rendered by src under the type bsframe.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.jsf.component.util.ResourceResponder;

import ecruiser.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

/**
 * Script that loads frame.js using the ResourceResponder.
 *
 */
public class FrameScript extends Script {

    public FrameScript() throws IOException {
        setRenderBySrc(true);
        setScope(SCOPE_APPLICATION);
        setType("bsframe");
        setCode(loadCode());
    }

    /**
     * Left empty because the code is fixed once the constructor has loaded it.
     */
    protected void refresh(FacesContext context) {
    }

    private String loadCode() throws IOException {
        StringBuffer code =new StringBuffer();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // An IOException from reading the resource propagates out of the constructor, and the
            // stream is closed either way.
            ResourceResponder.writeContent(FrameScript.class.getResource("/META-INF/resources/frame.js"),baos);
            code.append(baos.toString());
        } finally {
            baos.close();
        }
        return code.toString();
    }
}
