/*
 * Builds chart model objects in memory, writes each to JSON with a new Jackson ObjectMapper, and
 * compares the result with an exact expected string, so key names, key order and the leaving out
 * of unset values all matter. No state is shared between the tests.
 */
package com.soltedex.connect.jsf.component.chart.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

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

/**
 * The chart data a dashboard chart sends to the browser: the JSON of the chart model.
 */
public class OpenFlashChartTest
{
	private static String json(Object model) throws Exception
	{
		return new ObjectMapper().writeValueAsString(model);
	}

	@Test
	public void titleAxisLabelsAndToolTipAreWritten() throws Exception
	{
		OpenFlashChart chart = new OpenFlashChart();
		chart.setTitle(new Label("Components status", "{font-size: 16px;}"));
		List<AxisLabel> xLabels = new ArrayList<AxisLabel>();
		AxisLabels<AxisLabel> xAxisLabels = new AxisLabels<AxisLabel>(xLabels);
		xAxisLabels.setRotate(30);
		XAxis xAxis = new XAxis();
		xAxis.setLabels(xAxisLabels);
		chart.setXAxis(xAxis);
		// added after the labels object was set, as the dashboard charts do
		xLabels.add(new AxisLabel("node1"));
		ToolTip tooltip = new ToolTip();
		// The NORMAL mouse style is expected under the key mouse as the string "2", not as a name.
		tooltip.setMouseStyle(ToolTipStyle.NORMAL);
		chart.setTooltip(tooltip);
		// Empties the element list so that the JSON shows "elements":[] whatever the chart starts
		// with.
		chart.getElements().clear();

		// The label added after setXAxis is expected in the output, so the axis must write the
		// list it was given rather than a copy taken when it was set.
		assertEquals("{\"title\":{\"text\":\"Components status\",\"style\":\"{font-size: 16px;}\"},\"elements\":[],"
			+ "\"x_axis\":{\"labels\":{\"rotate\":30,\"labels\":[{\"text\":\"node1\"}]}},\"tooltip\":{\"mouse\":\"2\"}}", json(chart));
	}

	@Test
	public void stringLabelsOfXAxisBecomeLabelObjects() throws Exception
	{
		XAxis xAxis = new XAxis();
		// A plain string passed to addLabel is expected back as an object with a text key.
		xAxis.addLabel("ON");
		assertEquals("{\"labels\":{\"labels\":[{\"text\":\"ON\"}]}}", json(xAxis));
	}

	@Test
	public void yAxisLabelWritesItsSettingsAndPosition() throws Exception
	{
		YAxis yAxis = new YAxis();
		// Of the six arguments, the two nulls leave no key in the JSON, and the position 20 is
		// written last, as y.
		yAxis.addLabel(new YAxisLabel("deploy", 20, null, null, "vertical", true));
		assertEquals("{\"labels\":{\"labels\":[{\"text\":\"deploy\",\"rotate\":\"vertical\",\"visible\":true,\"y\":20}]}}", json(yAxis));
	}

	@Test
	public void animationTypeIsWrittenByDisplayName() throws Exception
	{
		assertEquals("{\"cascade\":1.0,\"delay\":0.5,\"type\":\"pop-up\"}", json(new Animation(AnimationType.POPUP, 1.0, 0.5)));
	}
}
