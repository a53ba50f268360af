/*
 * Builds a pie chart of today's message outcomes (delivered, bounced and archived) for the current
 * deployment, using counts from realtime campaign activity. When no deployment is available it
 * returns a localized text chart. When all three counts are zero, a "No Activity" tag is added on
 * top of the pie.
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

public class MessagesStatusChart extends DeploymentAwareDashboardChart {

	@Override
	public OpenFlashChart createChartModel() {
		Debug.DASH.println("Start create message status chart model for "
				+ getDashboardId() + " and elementId "
				+ getDashboardElementId());

	    Deployment deployment = getDeployment();

		// Without a deployment there is no realtime data, so a text chart is returned before any
		// pie is built.
		if (deployment == null) {
			Debug.DASH.println("No deployment available");
			return createTextChart("", KCFacesUtils
					.i18n("dashboard.label.systemNotRuning"));
		}

		RealtimeViewer realtimeViewer = new RealtimeViewer();
		realtimeViewer.retrieveRealtime(deployment.getID());
		CampaignActivity campaignActivity = null;

		campaignActivity = realtimeViewer.getCampaignActivity();

		PieElement pie = new PieElement();

    	// Slices are added in a fixed order: delivered, bounced, then archived.
    	long delivered = campaignActivity.getMessagesDeliveredSuccessfullyToday();
    	pie.addValue(new PieElement.PieValue(delivered, "Delivered")); 

    	long bounced = campaignActivity.getMessagesBouncedToday();
    	pie.addValue(new PieElement.PieValue(bounced, "Bounced")); 

    	long archived = campaignActivity.getMessagesArchivedToday();
    	pie.addValue(new PieElement.PieValue(archived, "Archived")); 

	    pie.setStartAngle((double)0);
	    pie.addAnimation(new PieAnimation(PieAnimationType.FADE));
	    pie.setGradientFill(true);
	    pie.setTooltip("#val#");
		pie.addColour("#CACFBE").addColour("#1F8FA1").addColour("#FF0000");

		// create model
		OpenFlashChart chartModel = new OpenFlashChart();
		chartModel.setTitle(new Label("Messages status", "{font-size: 16px; font-weight: bold; text-align: center;}"));
	    chartModel.getElements().add(pie);

	    /* if no values then show a text */
		if ((delivered==0 || Double.isNaN(delivered)) &&
			(bounced==0 || Double.isNaN(bounced)) &&
			(archived==0 || Double.isNaN(archived))) {
			TagsElement tagsElement = new TagsElement();
			// The leading line breaks move the text down within the tag; it is drawn in black at
			// size 14.
			tagsElement.addValue("\n\n\nNo Activity", "#000000", new Double(14) ,true );
		    chartModel.getElements().add(tagsElement);
	    }

		Debug.DASH.println("End create message status chart model for "
				+ getDashboardId() + " and elementId "
				+ getDashboardElementId());

		return chartModel;
	}
}
