/*
 * Renders a Chart as a div followed by a JavaScript initialization for "bs.jsf.Chart" in module
 * "bschart". The parameters are passed as JavaScript literal strings. Chart data reaches the
 * client in one of three ways: as a URL set on the component, as a responder URL when the model is
 * bound and asynchronous, or as JSON embedded inline. Child components are never rendered, and the
 * page must load the core and chart scripts.
 */
package com.soltedex.connect.jsf.component.chart;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.jsf.component.CoreScript;
import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.control.ResponderManager;
import ecruiser.render.html.HTML_DivRenderer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import org.codehaus.jackson.map.ObjectMapper;

public class HTML_ChartRenderer extends HTML_DivRenderer {

    @Override
    public void encodeEnd(FacesContext ctx, UIComponent uic)
            throws IOException {
        // The div is written first, and the initialization script is written after it.
        super.encodeEnd(ctx, uic);

        encodeJSInitialization(ctx, uic, geJSChartClass(ctx, uic),
                getJSModule(ctx, uic), getJSParams(ctx, uic), getJSStyles(ctx,
                        uic));
    }

    protected String getJSModule(FacesContext ctx, UIComponent uic) {
        return "bschart";
    }

    protected Map getJSStyles(FacesContext ctx, UIComponent uic) {
        return null;
    }

    @Override
    public void encodeChildren(FacesContext ctx, UIComponent uic)
            throws IOException {
        // noop
    }

    /**
     * Each value is source text rather than data. Strings are wrapped in single quotes, while
     * refreshInterval is a bare number, for example 3000.
     */
    protected Map getJSParams(FacesContext ctx, UIComponent uic) {
        Chart chart = (Chart) uic;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("id", "'" + uic.getClientId(ctx) + "'");
        params.put("width", "'" + chart.getWidth() + "'");
        params.put("height", "'" + chart.getHeight() + "'");
        params.put("refreshInterval", "" + chart.getRefreshInterval());

        // An explicit URL takes precedence over any bound model. The client starts with an empty
        // pie placeholder and loads from dataUrl.
        if (chart.getChartModelUrl() != null) {

            params.put("data", "'{\"elements\":[{\"type\": \"pie\"}]}'");
            params.put("dataUrl", "'" + chart.getChartModelUrl() + "'");

            Debug.DASH.println("render chart data url: " + chart.getChartModelUrl());

        } else {

            ValueBinding vb = chart.getValueBinding("chartModel");

            if (vb != null && chart.getAsyncronous()) {

                // data is loaded later through a responder
                params.put("data", "'{\"elements\":[{\"type\": \"pie\"}]}'");

                // The responder stores only the binding expression, so the model is evaluated
                // again when the data URL is requested.
                ChartDataResponder dataResp = new ChartDataResponder(vb.getExpressionString());
                String url = ResponderManager.encodeResponder(dataResp, ctx);

                params.put("dataUrl", "'" + url + "'");

                Debug.DASH.println("render chart data url: " + url);

            } else {

                String chartData = getChartData(chart.getChartModel());
                // JSON is escaped for use inside the single-quoted literal.
                params.put("data", "'" + escapeJSString(chartData) + "'");

                Debug.DASH.println("render chart data: " + chartData);

            }
        }

        // Both paths are prefixed with the request context path and passed through
        // encodeResourceURL.
        params.put("ofc", "'"
                + ctx.getExternalContext().getRequestContextPath()
                + ctx.getExternalContext().encodeResourceURL(
                        "/images/open-flash-chart.swf") + "'");

        params.put("fei", "'"
                + ctx.getExternalContext().getRequestContextPath()
                + ctx.getExternalContext()
                        .encodeResourceURL("/images/expressInstall") + "'");

        return params;
    }

    /**
     * Public and static so that ChartDataResponder produces JSON in exactly the same form as
     * inline rendering. A Jackson IOException is rethrown unchecked.
     */
    public static String getChartData(OpenFlashChart ofc) {
        StringWriter writer = new StringWriter();

        ObjectMapper mapper = new ObjectMapper();

        try {
            mapper.writeValue(writer, ofc);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return writer.toString();
    }

    private static String escapeJSString(String s) {
        // Backslashes are doubled first so the escapes added afterwards are not doubled again. For
        // example, a'b becomes a\'b, and a "<" becomes \x3c so the JSON cannot close an enclosing
        // script element.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
    }

    protected String geJSChartClass(FacesContext ctx, UIComponent uic) {
        return "bs.jsf.Chart";
    }

    public boolean getRendersChildren() {
        return true;
    }

    /**
     * Class names of the scripts the page needs: the core script first, then ChartScript.
     */
    protected List getStaticScripts() {
        List<String> scripts = new ArrayList<String>(1);
        scripts.add(CoreScript.class.getName());
        scripts.add(ChartScript.class.getName());
        return scripts;
    }

    protected void initValidAttributes() {
        KCFacesUtils.initValidAttributes(this, HTML_DivRenderer.class);
    }
}
