/*
 * Streams a classpath resource into the JSF response and marks the response complete, so no view
 * is rendered after it. It is a StateHolder whose saved state holds the URL and content type. The
 * static writeContent copies any URL into any stream and is also used by HtmlEditorInputScript to
 * inline script files.
 */
package com.soltedex.connect.jsf.component.util;

import com.soltedex.connect.common.lib.Debug;

import ecruiser.control.Responder;
import ecruiser.util.FacesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;

import simplica.util.CommonUtils;

public class ResourceResponder implements Responder, StateHolder {
    
    private String url;
    private String contentType;
    /**
     * Returned by isTransient but not included in saveState.
     */
    private boolean isTransient;
    
    public ResourceResponder() {
    }

    public ResourceResponder(String url, String contentTyle) {
        this.url = url;
        this.contentType = contentTyle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void createResponse(FacesContext ctx) throws IOException {
        ResponseStream responseStream = ctx.getResponseStream();
        // The content type is applied only when the stream is created here; an existing stream
        // keeps whatever it was opened with.
        if (responseStream == null) {
            FacesUtils.setResponseStream(ctx, this.contentType);
            responseStream = ctx.getResponseStream();
        }
        Debug.JSF.println("Start write resource responder content for " + url + 
            " and content type " + contentType);
        // Class.getResource treats a leading "/" as the classpath root and otherwise resolves
        // relative to this class's package. A missing resource gives null, so nothing is written,
        // yet the response is still completed.
        writeContent(ResourceResponder.class.getResource(url), responseStream);
        ctx.responseComplete();
        Debug.JSF.println("End write resource responder content for " + url);
    }

    public String getResponderId() {
        return "ResourceResponder";
    }

    public boolean isStatic() {
        return false;
    }
    
    /**
     * A null URL writes nothing. Only the input is closed; the output stream stays open and
     * belongs to the caller.
     */
    public static void writeContent(URL sourceFile, OutputStream out) throws IOException {
        if (sourceFile != null) {
            InputStream fis = sourceFile.openStream();
            try {
                CommonUtils.connectIO(fis, out, -1, false);
            } finally {
                fis.close();
            }
        }
    }

    /**
     * The array order, url then contentType, must match what restoreState reads back.
     */
    public Object saveState(FacesContext context) {
        Object state [] = new Object[2];
        state[0] = url;
        state[1] = contentType;
        return state;
    }

    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        url = (String)values[0];
        contentType = (String)values[1];
    }

    public boolean isTransient() {
        return this.isTransient;
    }

    public void setTransient(boolean newTransientValue) {
        this.isTransient = newTransientValue;
    }
}
