/*
 * Builds a stacked bar chart of email throughput per host for the current deployment, or a text
 * chart when no deployment is available. Realtime campaign activity is fetched through
 * RealtimeViewer and the "Email" entry of its host sent list is read. Each host adds one bar of
 * success and failure throughput, with the node name as its x-axis label. The y-axis runs from
 * zero to the largest per-host total, and doubleFormat renders the tooltip numbers.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.realtime.CampaignActivity;
import com.soltedex.connect.common.bl.realtime.HostMessagesSent;
import com.soltedex.connect.common.bl.realtime.HostMessagesSentList;
import com.soltedex.connect.common.bl.realtime.RealtimeViewer;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.jsf.component.chart.model.BarStackElement;
import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;
import com.soltedex.connect.jsf.component.chart.model.core.AxisLabel;
import com.soltedex.connect.jsf.component.chart.model.core.AxisLabels;
import com.soltedex.connect.jsf.component.chart.model.core.Label;
import com.soltedex.connect.jsf.component.chart.model.core.ToolTip;
import com.soltedex.connect.jsf.component.chart.model.core.ToolTipStyle;
import com.soltedex.connect.jsf.component.chart.model.core.XAxis;
import com.soltedex.connect.jsf.component.chart.model.core.YAxis;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EmailSentRatesChart extends DeploymentAwareDashboardChart {

	@Override
	public OpenFlashChart createChartModel() {
		Debug.DASH.println("Start create email send rate chart model for " + getDashboardId()
				+ " and elementId " + getDashboardElementId());

	    Deployment deployment = getDeployment();

		// Without a deployment there is no realtime data to read, so a localized message is shown
		// in place of bars.
		if (deployment == null) {
			Debug.DASH.println("No deployment available");
			return createTextChart("", KCFacesUtils
					.i18n("dashboard.label.systemNotRuning"));
		}

		RealtimeViewer realtimeViewer = new RealtimeViewer();
		realtimeViewer.retrieveRealtime(deployment.getID());
		CampaignActivity campaignActivity = null;

		campaignActivity = realtimeViewer.getCampaignActivity();
		HostMessagesSentList hostEmailsSentList = null;
		// The host sent list is keyed by channel, and only the "Email" entry feeds this chart.
		hostEmailsSentList = campaignActivity
				.getHostSentList().get("Email");
	// create model
		OpenFlashChart chartModel = new OpenFlashChart();
	// create x axis
		List<AxisLabel> xLabels=new ArrayList<AxisLabel>(); 
		// Labels are appended inside the loop in the same order as the bar values, so the i-th
		// label names the i-th stacked bar.
		AxisLabels<AxisLabel> xAxisLabels = new AxisLabels<AxisLabel>(xLabels);
		xAxisLabels.setRotate(30);
		XAxis xAxis = new XAxis();
		xAxis.setLabels(xAxisLabels);
		chartModel.setXAxis(xAxis);

	// create chart and add elements
		BarStackElement bar = new BarStackElement();
		bar.addColour("#C4D318").addColour("#50284A");
		bar.addKey(new BarStackElement.BarStackKey("Sent Messages", "#C4D318",	13));
		bar.addKey(new BarStackElement.BarStackKey("Failed Messages", "#7D7B6A", 13));
		// Tracks the tallest stack so the y-axis fits every bar; for example, hosts with 120+5 and
		// 80+60 messages per hour give 140.
		double maxval=0;
		for (int i=0;i<hostEmailsSentList.size();i++) {
			HostMessagesSent hms = hostEmailsSentList.getHostMessagesSentAt(i);
			double good_tput=hms.getSuccessThruput();
			double fail_tput=hms.getFailureThruput();
			String nodename=hms.getNodeName();

			ArrayList<BarStackElement.BarStackValue> values = new ArrayList<BarStackElement.BarStackValue>();
			values.add(new BarStackElement.BarStackValue(good_tput,"#00FF00",
					doubleFormat(good_tput,0) + " messages per hour"));
			values.add(new BarStackElement.BarStackValue(fail_tput,"#FF0000",
					doubleFormat(fail_tput,0)+" messages failed per hour"));
			bar.addValue(values);
			xLabels.add(new AxisLabel(nodename));
			// A bar's height is the sum of both segments, so the maximum is compared against that
			// sum rather than against either value alone.
			double new_max=good_tput+fail_tput;
			if (new_max > maxval) maxval=new_max;
	    }
	    // create y axis
	    YAxis yAxis = new YAxis();
	    yAxis.setMin((double)0);
	    yAxis.setMax(maxval);
	    yAxis.setSteps(10);
	    chartModel.setYAxis(yAxis);

		// Set title
		chartModel.setTitle(new Label("Email Message Throughput",
				"{font-size: 16px; font-weight: bold; text-align: center;}"));
	    chartModel.getElements().add(bar);

		ToolTip tip = new ToolTip();
		tip.setMouseStyle(ToolTipStyle.NORMAL);
		chartModel.setTooltip(tip);
		
		Debug.DASH.println("End create email send rate chart model for "
				+ getDashboardId() + " and elementId "
				+ getDashboardElementId());

		return chartModel;
	}
	/**
	 * Formats with the default-locale NumberFormat, rounding to at most nrDigits fraction digits;
	 * 1234.6 with 0 digits becomes "1,235" in an English locale. NaN gives "0" rather than the
	 * format's NaN symbol.
	 */
	public String doubleFormat(double v, int nrDigits) {
		Double val = new Double(v);
		NumberFormat form = NumberFormat.getInstance();
		form.setMaximumFractionDigits(nrDigits);
		String str = "";
		if (val.isNaN()) {
			str += "0";
		} else {
			str += form.format(val.doubleValue());
		}
		return str;

	}

}
