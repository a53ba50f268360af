/*
 * Builds a pie chart of the current deployment's campaign throughput. It reads four hourly rates
 * from a realtime snapshot and adds one slice per rate. When every rate is zero or not a number,
 * it overlays a 'No Activity' text. Without a deployment it returns the base class's text chart
 * instead of a pie.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.realtime.CampaignActivity;
import com.soltedex.connect.common.bl.realtime.RealtimeViewer;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;
import com.soltedex.connect.jsf.component.chart.model.PieElement;
import com.soltedex.connect.jsf.component.chart.model.TagsElement;
import com.soltedex.connect.jsf.component.chart.model.core.Label;
import com.soltedex.connect.jsf.component.chart.model.core.PieAnimation;
import com.soltedex.connect.jsf.component.chart.model.core.PieAnimationType;
import com.soltedex.connect.survey.util.KCFacesUtils;

/**
 * Campaign status chart
 */
public class CampaignStatusChart extends DeploymentAwareDashboardChart {
    @Override
    public OpenFlashChart createChartModel() {
        Debug.DASH.println("Start create campaign status chart model for " +
                getDashboardId() + " and elementId " + getDashboardElementId());
        Deployment deployment = getDeployment();
        // createTextChart yields an empty pie with the message in red, so the caller still gets a
        // usable chart model rather than null.
        if (deployment == null) {
            Debug.DASH.println("No deployment available");
            return createTextChart("", KCFacesUtils.i18n(
                    "dashboard.label.systemNotRuning"));
        }
        RealtimeViewer realtimeViewer = new RealtimeViewer();
        // The snapshot is fetched for this deployment's id before the campaign activity is read
        // from the viewer.
        realtimeViewer.retrieveRealtime(deployment.getID());
        CampaignActivity campaignActivity = null;
        campaignActivity = realtimeViewer.getCampaignActivity();
        PieElement pie = new PieElement();
        double customersTargettedThruput =
                campaignActivity.getCustomersTargettedThruput();
        pie.addValue(new PieElement.PieValue(customersTargettedThruput, "customers/hour"));
        double emailsCreatedThruput = campaignActivity.getEmailsCreatedThruput();
        pie.addValue(new PieElement.PieValue(emailsCreatedThruput, "messages/hour"));
        double SMSCreatedThruput = campaignActivity.getSMSCreatedThruput();
        pie.addValue(new PieElement.PieValue(SMSCreatedThruput, "sms/hour"));
        double eventsProcessedThruput = campaignActivity.getEventsProcessedThruput();
        pie.addValue(new PieElement.PieValue(eventsProcessedThruput, "events/hour"));
        pie.setStartAngle(0d);
        pie.addAnimation(new PieAnimation(PieAnimationType.FADE));
        pie.setGradientFill(true);
        pie.setTooltip("#val#");
        // Four colours for the four slices, listed in the same order as the values above.
        pie.addColour("#00FF00");
        pie.addColour("#1F8FA1");
        pie.addColour("#FF0000");
        pie.addColour("#CACFBE");
        OpenFlashChart chartModel = new OpenFlashChart();
        chartModel.setTitle(new Label("Campaign Activity",
                "{font-size: 16px; font-weight: bold; text-align: center;}"));
        chartModel.getElements().add(pie);
        // Add possible 'No Activity' info text.
        if ((customersTargettedThruput == 0 ||
             Double.isNaN(customersTargettedThruput)) &&
            (emailsCreatedThruput == 0 ||
             Double.isNaN(emailsCreatedThruput)) &&
            (SMSCreatedThruput == 0 ||
             Double.isNaN(SMSCreatedThruput)) &&
            (eventsProcessedThruput == 0 ||
             Double.isNaN(eventsProcessedThruput))) {
            // Each rate is tested for NaN as well as zero because NaN == 0 is false. For example,
            // rates 0, NaN, 0, 0 reach this branch, while a single rate of 0.5 skips it and the
            // pie is shown alone. The three leading newlines push the black text down into the
            // chart area, as createTextChart does with its red message.
            TagsElement tagsElement = new TagsElement();
            tagsElement.addValue("\n\n\nNo Activity", "#000000", 14d, true);
            chartModel.getElements().add(tagsElement);
        }
        Debug.DASH.println("End create campaign status chart model for " +
                getDashboardId() + " and elementId " + getDashboardElementId());
        return chartModel;
    }
}
