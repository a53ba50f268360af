/*
 * Renders a Lookup as a one-row table holding a read-only label box, the inherited hidden value
 * input and a clickable image. Clicking the image sends an ajax request carrying an extra
 * clientId:lookup parameter. decode detects that parameter, queues the component's server-side
 * onlookup events and moves straight to rendering, so the form is not validated or applied for
 * that request. All markup is written in encodeEnd, which calls the inherited encode methods
 * partway through.
 */
package com.soltedex.connect.survey.ui.jsf;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.suggest.image.LookupImage;
import ecruiser.component.ClientEventSource;
import ecruiser.control.ClientEvent;
import ecruiser.control.ClientEventContext;
import ecruiser.control.ClientServerEventContext;
import ecruiser.control.ResponderManager;
import ecruiser.control.SessionManager;
import ecruiser.render.html.HTML_InputRenderer;
import ecruiser.util.Client;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.PhaseId;

import simplica.util.CommonUtils;

public class LookupRenderer extends HTML_InputRenderer {

    protected void initValidAttributes() {
        KCFacesUtils.initValidAttributes(this, HTML_InputRenderer.class);
    }

    @Override
    public void decode(FacesContext ctx, UIComponent uic) {
        super.decode(ctx, uic);

        Map requestMap = ctx.getExternalContext().getRequestParameterMap();
        // For client id "f:lk" this is "f:lk:lookup", the same parameter the image's onclick sends
        // with the value true.
        String paramName = uic.getClientId(ctx) + ':' + "lookup";

        if (requestMap.containsKey(paramName)) {
            ClientEventSource src = (ClientEventSource) uic;
            Map clientMap = src.getEventMap();
            // Only ClientServerEventContext entries become queued ClientEvents; other kinds of
            // context registered under onlookup are skipped here.
            Collection evCtxList = (List) clientMap.get("onlookup");
            if (evCtxList != null) {
                Iterator it = evCtxList.iterator();
                while (it.hasNext()) {
                    ClientEventContext evCtx = (ClientEventContext) it.next();
                    if (evCtx instanceof ClientServerEventContext) {
                        ClientEvent clientEvent = new ClientEvent((ClientServerEventContext) evCtx);
                        clientEvent.setPhaseId(PhaseId.APPLY_REQUEST_VALUES);
                        uic.queueEvent(clientEvent);
                    }
                }
            }
            // The events queued for apply-request-values are broadcast at the end of that phase,
            // and the lifecycle then skips to render response.
            ctx.renderResponse();
        }
    }

    /**
     * Left empty so nothing is written before the table; the inherited begin output is produced
     * inside the first cell by encodeEnd.
     */
    @Override
    public void encodeBegin(FacesContext ctx, UIComponent uic) throws IOException {
    }

    @Override
    public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException {
        Lookup input = (Lookup) uic;

        //---text element
        ResponseWriter writer = ctx.getResponseWriter();

        SessionManager session = SessionManager.getCurrentInstance();
        Client client = (Client) session.getSessionObject("ec_client");
        // A missing client object clears both browser flags, so the table gets the default inline
        // style.
        boolean isOpera = client != null && "Opera".equals(client.getType());
        boolean isMozila = client != null && ("Mozilla".equals(client.getType()) || "Firefox".equals(client.getType()) || "Netscape Navigator".equals(client.getType()));

        writer.startElement("table", input);
        if (isMozila) {
            writer.writeAttribute("style", "display-inline:table;vertical-align:middle;width:3px", null);
        } else {
            writer.writeAttribute("style", "display:inline;vertical-align:bottom;width:3px", null);
        }
        writer.writeAttribute("cellpadding", "0", null);
        writer.writeAttribute("cellspacing", "0", null);
        // The client id goes on the outer table; the writeAttribute override keeps it off the
        // label input.
        writer.writeAttribute("id", input.getClientId(ctx), null);

        writer.startElement("tr", input);
        writer.startElement("td", input);
        writer.writeAttribute("width", "1px", null);
        if (isOpera) {
            writer.writeAttribute("vertical-align", "baseline", null);
        }
        
        writer.startElement("input", input);
        writer.writeAttribute("type", "text", "type");
        writer.writeAttribute("readonly", "true", "readonly");
        // The label box is named clientId:label so that its name stays apart from the inherited
        // input's.
        ctx.getResponseWriter().writeAttribute("name", input.getClientId(ctx) + ':' + "label", "name");
        Object value = input.getLabel();
        // A null label is written as an empty value, so the box never renders the text null.
        if (value == null) {
            value = "";
        }
        writer.writeAttribute("value", value, "value");
        writeAttribute("styleClass", input, ctx);
        writeAttribute("style", input, ctx);
        writer.endElement("input");

        // This writes the component's own input, made hidden by Lookup's constructor, which
        // carries the real value that the inherited decode reads.
        super.encodeBegin(ctx, input);
        super.encodeEnd(ctx, input);

        writer.endElement("td");
        writer.startElement("td", input);

        encodeImage(ctx, input);

        writer.endElement("td");
        writer.endElement("tr");
        writer.endElement("table");
    }

    private void encodeImage(FacesContext ctx, Lookup input) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();

        //---image element
        LookupImage image = new LookupImage();

        String normalSrc = ResponderManager.encodeResponder(image, ctx) + '&'
                + "ec_img_state" + '=' + "normal";
        // Both URLs point at the same image responder and differ only in the ec_img_state
        // parameter; the disabled one is used when the input is disabled.
        String disabledSrc = ResponderManager.encodeResponder(image, ctx) + '&'
                + "ec_img_state" + '=' + "disabled";

        writer.startElement("img", input);
        writer.writeAttribute("src", input.isDisabled() ? disabledSrc : normalSrc, "src");

        String value = image.getHeight();
        // Height and width are written only when the image reports a value, so otherwise the
        // browser uses the image's own size.
        if (CommonUtils.isValue(value)) {
            writer.writeAttribute("height", value, "height");
        }
        value = image.getWidth();
        if (CommonUtils.isValue(value)) {
            writer.writeAttribute("width", value, "width");
        }
        writer.writeAttribute("vspace", "0", "vspace");
        writer.writeAttribute("hspace", "0", "hspace");
        writer.writeAttribute("border", "0", "border");
        writer.writeAttribute("alt", "", "alt");

        if (input.isDisabled()) {
            writer.writeAttribute("disabled", "" + input.isDisabled(), "true");
        }

        // For client id "f:lk" this yields makeRequest('f:lk', null, 'f:lk:lookup=true', null,
        // true, true), which is the parameter decode looks for.
        writer.writeAttribute("onclick", "ec.jsf.ajax.makeRequest('" + input.getClientId(ctx) + "', null, '"
                + input.getClientId(ctx) + ":lookup=true', null, true, true);", "onclick");

        writer.endElement("img");
    }

    /**
     * Any attribute write routed through this method skips the id, so the table's id is not
     * repeated on inner elements.
     */
    @Override
    protected void writeAttribute(String name, UIComponent uic, FacesContext ctx) throws IOException {
        //custom: do not render id as it is
        if ("id".equals(name)) {
            return;
        }
        super.writeAttribute(name, uic, ctx);
    }
}
