package com.soltedex.connect.jsf.component.chart.model;

import com.soltedex.connect.jsf.component.chart.model.core.ChartElement;
import com.soltedex.connect.jsf.component.chart.model.core.Label;
import com.soltedex.connect.jsf.component.chart.model.core.RadarAxis;
import com.soltedex.connect.jsf.component.chart.model.core.ToolTip;
import com.soltedex.connect.jsf.component.chart.model.core.XAxis;
import com.soltedex.connect.jsf.component.chart.model.core.YAxis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * The root object turned into the chart JSON. Null fields are left out, so unset axes, legends and
 * flags are omitted.
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect(value = JsonMethod.NONE)
public class OpenFlashChart implements Serializable {

	/**
	 * Title and elements start non-null, so they are always written unless they are set to null.
	 */
	@JsonProperty private Label title = new Label();
	/**
	 * This is a raw ChartElement list, so elements of any value type can be mixed.
	 */
	@JsonProperty private List<ChartElement> elements = new ArrayList<ChartElement>();
	@JsonProperty("x_axis") private XAxis xAxis;
	@JsonProperty("y_axis") private YAxis yAxis;
	@JsonProperty("y_axis_right") private YAxis yAxisRight;
	@JsonProperty("x_legend") private Label xLegend;
	@JsonProperty("y_legend") private Label yLegend;
	@JsonProperty("y2_legend") private Label y2Legend;
	@JsonProperty("bg_colour") private String bgcolor;
	@JsonProperty("radar_axis") private RadarAxis radarAxis;
	@JsonProperty private ToolTip tooltip;
	/**
	 * These flags are boxed so that an unset value stays null and is left out of the JSON.
	 */
	@JsonProperty("num_decimals") private Integer numDecimals;
	@JsonProperty("is_fixed_num_decimals_forced") private Boolean fixedNumDecimalsForced;
	@JsonProperty("is_decimal_separator_comma") private Boolean decimalSeparatorComma;
	@JsonProperty("is_thousand_separator_disabled") private Boolean thousandSeparatorDisabled;

	/**
	 * @return the title
	 */
	public Label getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(Label title) {
		this.title = title;
	}

	/**
	 * @return the elements
	 */
	public List<ChartElement> getElements() {
		return elements;
	}

	/**
	 * @param elements the elements to set
	 */
	public void setElements(List<ChartElement> elements) {
		this.elements = elements;
	}

	/**
	 * @return the xAxis
	 */
	public XAxis getXAxis() {
		return xAxis;
	}

	/**
	 * @param axis the xAxis to set
	 */
	public void setXAxis(XAxis axis) {
		xAxis = axis;
	}

	/**
	 * @return the yAxis
	 */
	public YAxis getYAxis() {
		return yAxis;
	}

	/**
	 * @param axis the yAxis to set
	 */
	public void setYAxis(YAxis axis) {
		yAxis = axis;
	}

	/**
	 * @return the yAxisRight
	 */
	public YAxis getYAxisRight() {
		return yAxisRight;
	}

	/**
	 * @param axisRight the yAxisRight to set
	 */
	public void setYAxisRight(YAxis axisRight) {
		yAxisRight = axisRight;
	}

	/**
	 * @return the xLegend
	 */
	public Label getXLegend() {
		return xLegend;
	}

	/**
	 * @param legend the xLegend to set
	 */
	public void setXLegend(Label legend) {
		xLegend = legend;
	}

	/**
	 * @return the yLegend
	 */
	public Label getYLegend() {
		return yLegend;
	}

	/**
	 * @param legend the yLegend to set
	 */
	public void setYLegend(Label legend) {
		yLegend = legend;
	}

	/**
	 * @return the y2Legend
	 */
	public Label getY2Legend() {
		return y2Legend;
	}

	/**
	 * @param legend the y2Legend to set
	 */
	public void setY2Legend(Label legend) {
		y2Legend = legend;
	}

	/**
	 * @return the bgcolor
	 */
	public String getBgcolor() {
		return bgcolor;
	}

	/**
	 * @param bgcolor the bgcolor to set
	 */
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	/**
	 * @return the radarAxis
	 */
	public RadarAxis getRadarAxis() {
		return radarAxis;
	}

	/**
	 * @param radarAxis the radarAxis to set
	 */
	public void setRadarAxis(RadarAxis radarAxis) {
		this.radarAxis = radarAxis;
	}

	/**
	 * @return the tooltip
	 */
	public ToolTip getTooltip() {
		return tooltip;
	}

	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(ToolTip tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * @return the numDecimals
	 */
	public int getNumDecimals() {
		// Unboxes the field, so calling this before setNumDecimals throws a NullPointerException.
		return numDecimals;
	}

	/**
	 * @param numDecimals the numDecimals to set
	 */
	public void setNumDecimals(int numDecimals) {
		this.numDecimals = numDecimals;
	}

	/**
	 * @return the fixedNumDecimalsForced
	 */
	public boolean isFixedNumDecimalsForced() {
		// The same unboxing applies here and in the other two boolean getters: each throws a
		// NullPointerException until its setter has been called.
		return fixedNumDecimalsForced;
	}

	/**
	 * @param fixedNumDecimalsForced the fixedNumDecimalsForced to set
	 */
	public void setFixedNumDecimalsForced(boolean fixedNumDecimalsForced) {
		this.fixedNumDecimalsForced = fixedNumDecimalsForced;
	}

	/**
	 * @return the decimalSeparatorComma
	 */
	public boolean isDecimalSeparatorComma() {
		return decimalSeparatorComma;
	}

	/**
	 * @param decimalSeparatorComma the decimalSeparatorComma to set
	 */
	public void setDecimalSeparatorComma(boolean decimalSeparatorComma) {
		this.decimalSeparatorComma = decimalSeparatorComma;
	}

	/**
	 * @return the thousandSeparatorDisabled
	 */
	public boolean isThousandSeparatorDisabled() {
		return thousandSeparatorDisabled;
	}

	/**
	 * @param thousandSeparatorDisabled the thousandSeparatorDisabled to set
	 */
	public void setThousandSeparatorDisabled(boolean thousandSeparatorDisabled) {
		this.thousandSeparatorDisabled = thousandSeparatorDisabled;
	}
}
