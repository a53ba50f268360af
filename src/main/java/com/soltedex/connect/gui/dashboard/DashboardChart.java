package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.dashboard.Dashboard;
import com.soltedex.connect.common.bl.dashboard.DashboardElement;
import com.soltedex.connect.common.db.DashboardElementRow;
import com.soltedex.connect.common.db.DashboardElementTable;
import com.soltedex.connect.common.db.DashboardRow;
import com.soltedex.connect.common.db.DashboardTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.jsf.component.chart.HTML_ChartRenderer;
import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;
import com.soltedex.connect.jsf.component.chart.model.PieElement;
import com.soltedex.connect.jsf.component.chart.model.TagsElement;
import com.soltedex.connect.jsf.component.chart.model.core.Label;

import ecruiser.control.Responder;
import ecruiser.control.SessionManager;
import ecruiser.util.FacesUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Base class for charts on dashboards.
 */
public abstract class DashboardChart implements Responder {
    /**
     * The chart title style that is same for all charts.
     */
    protected static final String TITLE_STYLE =
        "{font-size: 16px; font-weight: bold; text-align: center;}";

    /**
     * The responder prefix for DashboardCharts.
     */
    public static final String RESPONDER_PREFIX = "dashchart_";

    /**
     * The id of current dashboard element for proper chart rendering.
     */
    protected long dashboardElementId;
    /**
     * The id of current dashboard for proper chart rendering.
     */
    protected long dashboardId;
    /**
     * The current dashboard element according to current dashboard id/element
     * id.
     */
    private DashboardElement dashboardElement;
    /**
     * The current dashboard according to current dashboard id/element id.
     */
    private Dashboard dashboard;
    /**
     * The responder id for DashboardCharts.
     */
    private String responderId;
    /**
     * Transient flag used to tell JSF marshaller to not save it into page view
     * /browser session.
     */
    private boolean isTransient;


    /**
     * Retrieves OFC model.
     * @return the chart OFC model.
     */
    protected abstract OpenFlashChart getChartModel();

    /**
     * Retrieves chart UI component.
     * @return the chart UI component.
     */
    protected abstract UIComponent getChartUI();

    /**
     * Retrieves the id of current dashboard element for proper chart rendering.
     * @return the id of current dashboard element for proper chart rendering.
     */
    public long getDashboardElementId() {
        return dashboardElementId;
    }

    /**
     * Sets the id of current dashboard element for proper chart rendering.
     * @param dashboardElementId the id of current dashboard element for proper
     * chart rendering.
     */
    public void setDashboardElementId(long dashboardElementId) {
        // Clearing the cached dashboard and element makes the getters reload them for the new id.
        this.dashboardElementId = dashboardElementId;
        this.dashboardElement = null;
        this.dashboard = null;
    }

    /**
     * Retrieves the id of current dashboard for proper chart rendering.
     * @return the id of current dashboard for proper chart rendering.
     */
    public long getDashboardId() {
        return dashboardId;
    }

    /**
     * Sets the id of current dashboard for proper chart rendering.
     * @param dashboardId the id of current dashboard for proper chart
     * rendering.
     */
    public void setDashboardId(long dashboardId) {
        // Same cache reset as setDashboardElementId.
        this.dashboardId = dashboardId;
        this.dashboardElement = null;
        this.dashboard = null;
    }

    /**
     * Lazily loads the dashboard and caches it until one of the id setters clears it.
     */
    public Dashboard getDashboard() {
        if (dashboard == null) {
            // Get dashboard row.
            DashboardRow dashboardRow =
                (DashboardRow)DashboardTable.getInstance().getRow(dashboardId);
            // Create dashboard instance from row.
            dashboard = new Dashboard(dashboardRow);
        }
        return dashboard;
    }

    public DashboardElement getDashboardElement() {
        if (dashboardElement == null) {
            // The element is built with its parent dashboard, which is loaded first and cached
            // through getDashboard.
            Dashboard dashboard = getDashboard();
            DashboardElementRow row =
                DashboardElementTable.getInstance().getRow(dashboardId,
                                                           dashboardElementId,
                                                           true);
            // Create dashboard element instance from row.
            dashboardElement = new DashboardElement(row, dashboard);
        }
        return dashboardElement;
    }

    /**
     * Handy method to create OpenFlashChart with text message.
     * @param title the chart title.
     * @param text the chart message.
     * @return OpenFlashChart with text message.
     */
    public static OpenFlashChart createTextChart(String title, String text) {
        // Adds an empty pie ahead of the text tag. This is the same element type as the fallback
        // JSON in createResponse.
        OpenFlashChart chart = new OpenFlashChart();
        chart.setTitle(new Label(title, TITLE_STYLE));
        chart.getElements().add(new PieElement());
        TagsElement tagsElement = new TagsElement();
        tagsElement.addValue("\n\n\n" + text, "#FF0000",
                             14d, true);
        chart.getElements().add(tagsElement);
        return chart;
    }

    /**
     * Generated once per instance from SessionManager.nextUID() and then reused. Example:
     * "dashchart_42".
     */
    public String getResponderId() {
        if (responderId == null) {
            responderId =
                    RESPONDER_PREFIX + String.valueOf(SessionManager.nextUID());
        }
        return responderId;
    }

    public void createResponse(FacesContext ctx) throws IOException {
        Debug.DASH.println("Start write dashboard chart data responder content for dashboardId " +
                dashboardId + " and elementId " + dashboardElementId);
        // Creates a text/html writer when the context has none, since chart data is written to it
        // directly.
        ResponseWriter writer = ctx.getResponseWriter();
        if (writer == null) {
            FacesUtils.setResponseWriter(ctx, "text/html", null);
            writer = ctx.getResponseWriter();
        }
        // Get parameter for this responder - dashboard id and element id.
        String state =
            ctx.getExternalContext().getRequestParameterMap().get("state");
        // The "state" parameter carries both ids in saveState's form. When the parameter is
        // missing, the current ids stay unchanged.
        restoreState(ctx, state);
        // Get chart model.
        OpenFlashChart model = null;
        // Locks on the class, so across all chart instances only one model is built at a time.
        synchronized (DashboardChart.class) {
            model = getChartModel();
        }
        // And write chart data.
        if (model != null) {
            String chartData = HTML_ChartRenderer.getChartData(model);
            writer.write(chartData);
            Debug.DASH.println("Chart data value binding is: " + chartData);
        } else {
            // Default value.
            writer.write("{\"elements\":[{\"type\": \"pie\"}]}");
            Debug.DASH.println("Chart data value binding is null");
        }
        // Tells JSF the response is finished, so the remaining lifecycle phases are skipped.
        ctx.responseComplete();
        Debug.DASH.println("End write dashboard chart data responder content for dashboardId " +
                dashboardId + " and elementId " + dashboardElementId);
    }

    /**
     * @return <code>true</code>.
     */
    public boolean isStatic() {
        return true;
    }

    /**
     * Format is "<dashboardId>x<elementId>", for example 12x305. restoreState splits this on "x".
     */
    public String saveState(FacesContext context) {
        // Save 'state'.
        return dashboardId + "x" + dashboardElementId;
    }

    /**
     * Assigns the id fields directly, without clearing the cached dashboard and element as the
     * setters do.
     */
    public void restoreState(FacesContext context, String state) {
        if (state != null) {
            // Get 'state'.
            String[] t = state.split("x");
            dashboardId = Long.parseLong(t[0]);
            dashboardElementId = Long.parseLong(t[1]);
        }
    }


    public boolean isTransient() {
        return this.isTransient;
    }

    public void setTransient(boolean newTransientValue) {
        this.isTransient = newTransientValue;
    }
}
