/*
 * Draws one stacked column per machine in the current deployment, with one unit-high segment per
 * VM. A segment is red when its node/VM pair appears among the errors of a realtime dump fetch,
 * and green otherwise. The fetch is sent first and its failures become a set of node/VM keys.
 * Machines and their VMs are then walked, colouring segments by that set and naming each one after
 * its component in the tooltip. Finally the Y axis is sized to the largest VM count on any
 * machine.
 */
package com.soltedex.connect.gui.dashboard;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.deploy.DeployQuery;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.MachineList;
import com.soltedex.connect.common.bl.deploy.VM;
import com.soltedex.connect.common.bl.deploy.VMList;
import com.soltedex.connect.common.bl.realtime.RealtimeViewer;
import com.soltedex.connect.common.dump.DumpClientSet;
import com.soltedex.connect.common.dump.DumpError;
import com.soltedex.connect.common.dump.DumpRequest;
import com.soltedex.connect.common.dump.VMFilter;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.jsf.component.chart.model.BarStackElement;
import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;
import com.soltedex.connect.jsf.component.chart.model.core.Animation;
import com.soltedex.connect.jsf.component.chart.model.core.AnimationType;
import com.soltedex.connect.jsf.component.chart.model.core.AxisLabel;
import com.soltedex.connect.jsf.component.chart.model.core.AxisLabels;
import com.soltedex.connect.jsf.component.chart.model.core.Label;
import com.soltedex.connect.jsf.component.chart.model.core.ToolTip;
import com.soltedex.connect.jsf.component.chart.model.core.ToolTipStyle;
import com.soltedex.connect.jsf.component.chart.model.core.XAxis;
import com.soltedex.connect.jsf.component.chart.model.core.YAxis;
import com.soltedex.connect.jsf.component.chart.model.core.YAxisLabel;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComponentStatusStackChart extends DeploymentAwareDashboardChart {
    @Override
    public OpenFlashChart createChartModel() {
        Debug.DASH.println("Start create component status stackm chart model for " +
                getDashboardId() + " and elementId " + getDashboardElementId());
        new RealtimeViewer();
        // Chart data.
        OpenFlashChart chartModel = new OpenFlashChart();
        BarStackElement bar = new BarStackElement();
        // Prepare chart keys.
        bar.addKey(new BarStackElement.BarStackKey("on", "#00FF00"));
        bar.addKey(new BarStackElement.BarStackKey("off", "#FF0000"));
        // For x axis.
        List<AxisLabel> xLabels = new ArrayList<AxisLabel>();
        AxisLabels<AxisLabel> xAxisLabels = new AxisLabels<AxisLabel>(xLabels);
        // Machine names are added to xLabels inside the machine loop, one per column and in the
        // same order as the columns.
        xAxisLabels.setRotate(30);
        XAxis xAxis = new XAxis();
        xAxis.setLabels(xAxisLabels);
        chartModel.setXAxis(xAxis);
        // For y axis.
        List<YAxisLabel> yLabels = new ArrayList<YAxisLabel>();
        YAxis yAxis = new YAxis();
        yAxis.setOffset(true);
        // This upper bound is replaced after the loop by the largest per-machine VM count.
        yAxis.setMax(20.0d);
        yAxis.setMin(0.0d);
        yAxis.setSteps(1);
        chartModel.setYAxis(yAxis);
        // Bar show effect.
        bar.setOnShow(new Animation(AnimationType.POPUP, 1.0, 0.5));
        // Add real data (from real deployment).
        List<BarStackElement.BarStackValue> barValues = null;
        Deployment deployment = getDeployment();
        // Without a deployment, the chart objects set up above go unused and the shared text chart
        // is returned.
        if (deployment == null) {
            Debug.DASH.println("No deployment available");
            return createTextChart("", KCFacesUtils.i18n(
                    "dashboard.label.systemNotRuning"));
        }
        yLabels.add(new YAxisLabel(deployment.getName(), 20, null, null,
                   "vertical", true));
        DumpClientSet dcs =
            DumpClientSet.createInstance(new VMFilter(), deployment.getID());
        String command = "fetch";
        VArray vDumpArgs = new VArray();
        vDumpArgs.addElement("realtime");
        Set<String> unavailableSet = new HashSet<String>();
        DumpRequest request = new DumpRequest(command, vDumpArgs);
        // The result mixes dump replies with DumpError entries, and only the errors are used here.
        VArray dumps = dcs.fetchDumps(request, deployment.getID());
        // Nodes whose dump request failed are treated as unavailable.
        for (int i = 0; i < dumps.size(); i++) {
            Object obj = dumps.elementAt(i);
            if (obj instanceof DumpError) {
                DumpError error = (DumpError)obj;
                // This node/vm key format must match the one built from machine and VM id strings
                // below; otherwise no VM would ever match and all segments would be green.
                unavailableSet.add(error.getNodeId() + "/" + error.getVmId());
            }
        }
        DeployQuery deployQuery = DeployQuery.getInstance(deployment.getID());
        // Starts at 1, so a deployment with no machines, or with only machines that have no VMs,
        // still gets an axis from 0 to 1.
        int max = 1;
        MachineList machines = deployment.getMachines();
        for (int i = 0; i < machines.size(); i++) {
            Machine machine = (Machine)machines.elementAt(i);
            // A fresh list per machine, so each column holds only this machine's VMs.
            barValues = new ArrayList<BarStackElement.BarStackValue>();
            VMList vms = machine.getVms();
            if (max < vms.size()) {
                max = vms.size();
            }
            for (int j = 0; j < vms.size(); j++) {
                VM vm = (VM)vms.elementAt(j);
                // Machine and VM ids are narrowed to int for this lookup, and the resulting name
                // appears in every segment tooltip.
                String componentName =
                    deployQuery.getComponentName((int)machine.getID(),
                            (int)vm.getID());
                // Example: a machine with VMs 1 and 2, where only VM 2 returned a dump error,
                // gives a column of two unit segments, green then red.
                if (unavailableSet.contains(machine.getIDString() + "/" +
                        vm.getIDString())) {
                    barValues.add(new BarStackElement.BarStackValue(1.0,
                            "#FF0000", componentName +
                            " for #x_label# is  #key#"));
                } else {
                    barValues.add(new BarStackElement.BarStackValue(1.0,
                            "#00FF00", componentName +
                            " for #x_label# is  #key#"));
                }
            }
            bar.addValues(barValues);
            xLabels.add(new AxisLabel(machine.getName()));
        }
        // Example: machines with 3 and 1 VMs give a max of 3, so the tallest column exactly fills
        // the axis.
        yAxis.setMax(max);
        // Configure tooltip.
        ToolTip tooltip = new ToolTip();
        tooltip.setMouseStyle(ToolTipStyle.NORMAL);
        chartModel.setTooltip(tooltip);
        // Common data.
        chartModel.setTitle(new Label("Components status",
                "{font-size: 16px; font-weight: bold; text-align: center;}"));
        chartModel.getElements().add(bar);
        Debug.DASH.println("End create component status stackm chart model for " +
                getDashboardId() + " and elementId " + getDashboardElementId());
        return chartModel;
    }
}
