/*
 * IconButtonScript supplies iconbutton.js as application-scoped script code rendered by src. It
 * reads the resource from the classpath on the first construction and keeps the text in a static
 * field for later instances.
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.jsf.component.util.ResourceResponder;

import ecruiser.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

/**
 * Script that loads iconbutton.js once and caches its code
 *
 */
public class IconButtonScript extends Script {

    /**
     * Shared by all instances; it stays null until a constructor call has read the file.
     */
    private static String CODE=null;

    public IconButtonScript() throws IOException {
        setRenderBySrc(true);
        setScope(SCOPE_APPLICATION);
        setType("BSIconButton");
        // Reads only when nothing is cached yet; an IOException leaves CODE null, so a later
        // construction tries again.
        if (CODE==null) {
            StringBuffer tmpSb  =new StringBuffer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ResourceResponder.writeContent(
                        IconButtonScript.class.getResource("/META-INF/resources/iconbutton.js"),
                        baos);

                tmpSb.append(baos.toString());
            } finally {
                baos.close();
            }

            CODE=tmpSb.toString();
        }
        setCode(CODE);
    }

    protected void refresh(FacesContext context) {
    }
}
