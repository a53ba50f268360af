/*
 * Serves a chart's data as a separate response rather than inside the page. It evaluates a stored
 * value-binding expression, serializes the resulting model to JSON through
 * HTML_ChartRenderer.getChartData, writes it and ends the request. A responder id is created
 * lazily with a "chart_" prefix, and only the expression is part of the saved state.
 */
package com.soltedex.connect.jsf.component.chart;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;

import ecruiser.control.Responder;
import ecruiser.control.SessionManager;
import ecruiser.util.FacesUtils;

import java.io.IOException;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.ValueBinding;

public class ChartDataResponder implements Responder, StateHolder {

    public static final String RESPONDER_PREFIX = "chart_";

    /**
     * The expression string, such as the one taken from a chart's "chartModel" binding, and not a
     * resolved value.
     */
    private String dataValueBinding;

    private String responderId;

    private boolean isTransient;

    public ChartDataResponder() {
    }

    public ChartDataResponder(String dataValueBinding) {
        this.dataValueBinding = dataValueBinding;
    }

    public void createResponse(FacesContext ctx) throws IOException {

        Debug.DASH.println("Start write chart data responder content for " + dataValueBinding);

        ResponseWriter writer = ctx.getResponseWriter();
        // There is no writer outside normal page rendering, so one is set up for text/html with a
        // null character encoding argument.
        if (writer == null) {
            // force init, we are in responder mode (not in page)

            String contentType = "text/html";
            String characters = null;
            FacesUtils.setResponseWriter(ctx, contentType, characters);

            writer = ctx.getResponseWriter();
        }

        ValueBinding vb = FacesUtils.createValueBinding(dataValueBinding);
        // When no binding is created, a placeholder pie chart with no values is written, so the
        // client still receives valid JSON.
        if (vb != null) {
            String chartData = HTML_ChartRenderer.getChartData((OpenFlashChart) vb.getValue(FacesContext
                    .getCurrentInstance()));
            writer.write(chartData);

            Debug.DASH.println("Chart data value binding is: " + chartData);

        } else {
            // no data
            writer.write("{\"elements\":[{\"type\": \"pie\"}]}");

            Debug.DASH.println("Chart data value binding is null");
        }

        // Marks the response as finished so the rest of the JSF lifecycle does not render a page
        // over the data.
        ctx.responseComplete();

        Debug.DASH.println("End write chart data responder content for " + dataValueBinding);
    }

    public String getResponderId() {
        // The id is generated once and cached, so repeated calls return the same id. Because it is
        // not saved in state, a restored instance creates a new id on its first call.
        if (this.responderId == null) {
            this.responderId = RESPONDER_PREFIX + SessionManager.nextUID();
        }
        return responderId;
    }

    public boolean isStatic() {
        return false;
    }

    public Object saveState(FacesContext context) {
        Object[] state = new Object[1];
        state[0] = dataValueBinding;
        return state;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        this.dataValueBinding = (String) values[0];
    }

    public boolean isTransient() {
        return this.isTransient;
    }

    public void setTransient(boolean newTransientValue) {
        this.isTransient = newTransientValue;
    }

    public String getDataValueBinding() {
        return dataValueBinding;
    }

    public void setDataValueBinding(String dataValueBinding) {
        this.dataValueBinding = dataValueBinding;
    }
}
