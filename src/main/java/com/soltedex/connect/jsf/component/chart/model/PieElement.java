package com.soltedex.connect.jsf.component.chart.model;

import com.soltedex.connect.jsf.component.chart.model.core.ChartElement;
import com.soltedex.connect.jsf.component.chart.model.core.GraphElementType;
import com.soltedex.connect.jsf.component.chart.model.core.PieAnimation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * The element type is PIE. All of its own settings are boxed, so any that are not set are left out
 * of the JSON.
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect(value = JsonMethod.NONE)
public class PieElement extends ChartElement<PieElement.PieValue> implements Serializable {

	@JsonProperty private Integer border;
	@JsonProperty private List<String> colours;
	/**
	 * Written under the key "animate" even though the field holds a list. It stays null until
	 * addAnimation is called.
	 */
	@JsonProperty("animate") private List<PieAnimation> animations;
	@JsonProperty("start-angle") private Double startAngle;
	@JsonProperty("gradient-fill") private Boolean gradientFill;
	@JsonProperty("no-labels") private Boolean noLabels;
	
	public PieElement() {
		super(GraphElementType.PIE);
	}

	/**
	 * Creates the list on first use. Animations are kept in the order they are added, duplicates
	 * included.
	 */
	public PieElement addAnimation(PieAnimation animation) {
		if(animations == null) {
			animations = new ArrayList<PieAnimation>();
		}
		animations.add(animation);
		return this;
	}

	public PieElement addColour(String colour) {
		if(colours == null) {
			colours = new ArrayList<String>();
		}
		colours.add(colour);
		return this;
	}
	
	/**
	 * The label is the value's string form. For example, 2.5 gives the label "2.5".
	 */
	public PieElement addValue(Double value) {
		this.addValue(new PieValue(value, ""+value));
		return this;
	}
	
	/**
	 * The value is stored as a double, but the label comes from the Integer. For example, 3 gives
	 * the value 3.0 with the label "3". A null argument throws a NullPointerException when it is
	 * unboxed.
	 */
	public PieElement addValue(Integer value) {
		this.addValue(new PieValue(value, ""+value));
		return this;
	}
	
	/**
	 * @return the border
	 */
	public int getBorder() {
		// Unboxes, so this throws a NullPointerException until setBorder has been called.
		// getStartAngle, isGradientFill and isNoLabels behave the same way.
		return border;
	}

	/**
	 * @param border the border to set
	 */
	public void setBorder(int border) {
		this.border = border;
	}

	/**
	 * @return the colours
	 */
	public List<String> getColours() {
		return colours;
	}

	/**
	 * @param colours the colours to set
	 */
	public void setColours(List<String> colours) {
		this.colours = colours;
	}

	/**
	 * @return the animations
	 */
	public List<PieAnimation> getAnimations() {
		return animations;
	}

	/**
	 * @param animations the animations to set
	 */
	public void setAnimations(List<PieAnimation> animations) {
		this.animations = animations;
	}

	/**
	 * @return the startAngle
	 */
	public double getStartAngle() {
		return startAngle;
	}

	/**
	 * @param startAngle the startAngle to set
	 */
	public void setStartAngle(double startAngle) {
		this.startAngle = startAngle;
	}

	/**
	 * @return the gradientFill
	 */
	public boolean isGradientFill() {
		return gradientFill;
	}

	/**
	 * @param gradientFill the gradientFill to set
	 */
	public void setGradientFill(boolean gradientFill) {
		this.gradientFill = gradientFill;
	}

	/**
	 * @return the noLabels
	 */
	public boolean isNoLabels() {
		return noLabels;
	}

	/**
	 * @param noLabels the noLabels to set
	 */
	public void setNoLabels(boolean noLabels) {
		this.noLabels = noLabels;
	}
	
	@JsonWriteNullProperties(false)
	@JsonAutoDetect(value = JsonMethod.NONE)
	public static class PieValue implements Serializable {
		
		@JsonProperty private Double value;
		@JsonProperty private String label;
		@JsonProperty("on-click") private String onclick;
		@JsonProperty private String colour;
		@JsonProperty("label-colour") private String labelColour;
		@JsonProperty("font-size") private Double fontSize;

		/**
		 * A bare value writes nothing but what is set later, because null fields are omitted.
		 */
		public PieValue() {
		}

		public PieValue(double value) {
			this();
			this.value = value;
		}

		public PieValue(double d, String label) {
			this(d);
			this.label = label;
		}

		/**
		 * A null value throws a NullPointerException at doubleValue(). The font size is boxed and
		 * so is always written.
		 */
		public PieValue(Double value, String label, String colour, String labelColour, double fontSize) {
			this(value.doubleValue(), label);
			this.colour = colour;
			this.labelColour = labelColour;
			this.fontSize = fontSize;
		}

		/**
		 * @return the value
		 */
		public double getValue() {
			// Throws a NullPointerException if the value was never set, which can only happen
			// after the no-argument constructor. getFontSize behaves the same way.
			return value;
		}

		/**
		 * @param value the value to set
		 */
		public void setValue(double value) {
			this.value = value;
		}

		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * @param label the label to set
		 */
		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * @return the onclick
		 */
		public String getOnclick() {
			return onclick;
		}

		/**
		 * @param onclick the onclick to set
		 */
		public void setOnclick(String onclick) {
			this.onclick = onclick;
		}

		/**
		 * @return the colour
		 */
		public String getColour() {
			return colour;
		}

		/**
		 * @param colour the colour to set
		 */
		public void setColour(String colour) {
			this.colour = colour;
		}

		/**
		 * @return the labelColour
		 */
		public String getLabelColour() {
			return labelColour;
		}

		/**
		 * @param labelColour the labelColour to set
		 */
		public void setLabelColour(String labelColour) {
			this.labelColour = labelColour;
		}

		/**
		 * @return the fontSize
		 */
		public double getFontSize() {
			return fontSize;
		}

		/**
		 * @param fontSize the fontSize to set
		 */
		public void setFontSize(double fontSize) {
			this.fontSize = fontSize;
		}
	}
}
