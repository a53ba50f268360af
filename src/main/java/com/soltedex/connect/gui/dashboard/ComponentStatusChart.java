/*
 * Draws one horizontal bar per deployed component: red and short when the realtime snapshot lists
 * the component as unavailable, green and full length otherwise. Unavailable names are first
 * gathered into a set. The deployment's component list is then walked once, adding a bar and its
 * Y-axis label in step. The X axis carries three fixed labels so that bar ends line up with OFF
 * and ON.
 */
package com.soltedex.connect.gui.dashboard;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.deploy.DeployComponent;
import com.soltedex.connect.common.bl.deploy.DeployComponentList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.realtime.RealtimeViewer;
import com.soltedex.connect.common.bl.realtime.UnavailableComponent;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.jsf.component.chart.model.HBarElement;
import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;
import com.soltedex.connect.jsf.component.chart.model.core.AxisLabel;
import com.soltedex.connect.jsf.component.chart.model.core.AxisLabels;
import com.soltedex.connect.jsf.component.chart.model.core.Label;
import com.soltedex.connect.jsf.component.chart.model.core.ToolTip;
import com.soltedex.connect.jsf.component.chart.model.core.ToolTipStyle;
import com.soltedex.connect.jsf.component.chart.model.core.XAxis;
import com.soltedex.connect.jsf.component.chart.model.core.YAxis;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComponentStatusChart extends DeploymentAwareDashboardChart {
    @Override
    public OpenFlashChart createChartModel() {
        Debug.DASH.println("Start create component status chart model for " +
                getDashboardId() + " and elementId " + getDashboardElementId());
        OpenFlashChart chartModel = new OpenFlashChart();
        HBarElement bar = new HBarElement();
        bar.setTooltip("");
        YAxis yAxis = new YAxis();
        yAxis.setOffset(true);
        // Prepare data from real deployment.
        Deployment deployment = getDeployment();
        // Without a deployment, the bar and axis objects built above go unused and the base
        // class's text chart is returned.
        if (deployment == null) {
            Debug.DASH.println("No deployment available");
            return createTextChart("", KCFacesUtils.i18n(
                    "dashboard.label.systemNotRuning"));
        }
        RealtimeViewer realtimeViewer = new RealtimeViewer();
        // The snapshot is fetched for this deployment before its unavailable-components list is
        // read.
        realtimeViewer.retrieveRealtime(deployment.getID());
        VArray unavailable = realtimeViewer.getUnavailableComponents();
        // Matching is by component name, so repeated names in the unavailable list collapse to one
        // entry, and every deployed component with that name turns red.
        Set<String> unavailableSet = new HashSet<String>();
        UnavailableComponent uc = null;
        for (int i = 0; i < unavailable.size(); i++) {
            uc = (UnavailableComponent)unavailable.elementAt(i);
            unavailableSet.add(uc.getComponentName());
        }
        DeployComponentList list = deployment.getComponents();
        for (int i = 0; i < list.size(); i++) {
            DeployComponent deployComponent =
                    (DeployComponent)list.elementAt(i);
            // Example: components A, B and C with only B unavailable give bars ending at 2, 1 and
            // 2, coloured green, red and green. They are labelled A, B and C because the labels
            // are added in the same order as the bars.
            if (unavailableSet.contains(deployComponent.getName())) {
                // Red (unavailable)
                bar.addValue(new HBarElement.HBarValue(0.0, 1.0, "#FF0000", null,
                        null));
            } else {
                // Green (available)
                bar.addValue(new HBarElement.HBarValue(0.0, 2.0, "#00FF00", null,
                        null));
            }
            // Add label on Y axis for bar element.
            yAxis.addLabel(deployComponent.getName());
        }
        // Configure chart.
        chartModel.setYAxis(yAxis);
        // Prepare list for X axis labels.
        List<AxisLabel> xLabels = new ArrayList<AxisLabel>();
        // These labels sit at X positions 0, 1 and 2, so a bar ending at 1.0 points at OFF and one
        // ending at 2.0 points at ON; the blank first label leaves position 0 unnamed.
        xLabels.add(new AxisLabel(""));
        xLabels.add(new AxisLabel("OFF"));
        xLabels.add(new AxisLabel("ON"));
        AxisLabels<AxisLabel> xAxisLabels = new AxisLabels<AxisLabel>(xLabels);
        XAxis xAxis = new XAxis();
        xAxis.setOffset(false);
        xAxis.setLabels(xAxisLabels);
        chartModel.setXAxis(xAxis);
        // Configure tooltip.
        ToolTip tooltip = new ToolTip();
        tooltip.setMouseStyle(ToolTipStyle.NORMAL);
        chartModel.setTooltip(tooltip);
        // Common data.
        chartModel.setTitle(new Label("Components status",
                "{font-size: 16px; font-weight: bold; text-align: center;}"));
        chartModel.getElements().add(bar);
        Debug.DASH.println("End create component status chart model for " +
                getDashboardId() + " and elementId " + getDashboardElementId());
        return chartModel;
    }
}
