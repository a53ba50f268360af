/*
 * Script resource for charts, loaded by URL at application scope under the type "BSChart". Its
 * code is built once per class. The contents of json2.js, swfobject.js and chart.js are
 * concatenated and wrapped in a callback that runs once "bscoreLoaded" fires, bracketed by
 * beginLoad and endLoad calls for "bschart".
 */
package com.soltedex.connect.jsf.component.chart;

import com.soltedex.connect.jsf.component.util.ResourceResponder;

import ecruiser.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

public class ChartScript extends Script {

    // script code built once and shared by all instances
    private static String CODE = null;

    public ChartScript() throws IOException {
        setRenderBySrc(true);
        setScope(SCOPE_APPLICATION);
        setType("BSChart");

        // Only the first constructor call reads the classpath resources; later instances reuse the
        // cached string.
        if (CODE == null) {
            StringBuffer code = new StringBuffer();

            code
                    .append("ec.script.executeWhen(\"bscoreLoaded\", function() {ec.script.beginLoad(\"bschart\");");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                ResourceResponder.writeContent(ChartScript.class
                        .getResource("/META-INF/resources/json2.js"), baos);
                ResourceResponder.writeContent(ChartScript.class
                        .getResource("/META-INF/resources/swfobject.js"), baos);
                ResourceResponder.writeContent(ChartScript.class
                        .getResource("/META-INF/resources/chart.js"), baos);
                code.append(baos.toString());
            } finally {
                baos.close();
            }

            code.append("ec.script.endLoad(\"bschart\");});");

            CODE = code.toString();
        }
        setCode(CODE);
    }

    protected void refresh(FacesContext ctx) {
        // no-op
    }
}
