/*
 * Models a horizontal bar element whose values are HBarValue objects, each holding a left and
 * right position plus an optional colour, outline colour and tip. The addValue shortcuts wrap a
 * single number as the left position and add it through the inherited generic addValue, returning
 * this for chaining.
 */
package com.soltedex.connect.jsf.component.chart.model;

import com.soltedex.connect.jsf.component.chart.model.core.GraphElementType;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonWriteNullProperties(false)
@JsonAutoDetect(value = JsonMethod.NONE)
public class HBarElement extends BarBaseElement<HBarElement.HBarValue> {

	public HBarElement() {
		super(GraphElementType.HBAR);
	}

	/**
	 * Unboxes d into the one-argument HBarValue constructor, so a null argument throws
	 * NullPointerException; right stays 0.
	 */
	public HBarElement addValue(Double d) {
		this.addValue(new HBarValue(d));
		return this;
	}

	/**
	 * The Integer is unboxed and widened to double, so addValue(5) gives left 5.0 and right 0.0.
	 */
	public HBarElement addValue(Integer d) {
		this.addValue(new HBarValue(d));
		return this;
	}
	
	@JsonWriteNullProperties(false)
	@JsonAutoDetect(value = JsonMethod.NONE)
	public static class HBarValue implements Serializable {
		/**
		 * Primitive left and right are always written, even at 0, since only null properties are
		 * dropped.
		 */
		@JsonProperty protected double left;
		@JsonProperty protected double right;
		@JsonProperty protected String colour;
		/**
		 * Private unlike its siblings, but still serialised as outline-color because the field is
		 * annotated.
		 */
		@JsonProperty("outline-color") private String outlineColor;
		@JsonProperty protected String tip;
		
		public HBarValue(double left) {
			this.left = left;
		}

		public HBarValue(double left, double right) {
			this.left = left;
			this.right = right;
		}

		public HBarValue(double left, double right, String colour, String outlineColor, String tip) {
			this.left = left;
			this.right = right;
			this.colour = colour;
			this.outlineColor = outlineColor;
			this.tip  = tip;
		}
		
		/**
		 * @return the left
		 */
		public double getLeft() {
			return left;
		}
	
		/**
		 * @param left the left to set
		 */
		public void setLeft(double left) {
			this.left = left;
		}
	
		/**
		 * @return the right
		 */
		public double getRight() {
			return right;
		}
	
		/**
		 * @param right the right to set
		 */
		public void setRight(double right) {
			this.right = right;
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
		 * @return the outlineColor
		 */
		public String getOutlineColor() {
			return outlineColor;
		}
	
		/**
		 * @param outlineColor the outlineColor to set
		 */
		public void setOutlineColor(String outlineColor) {
			this.outlineColor = outlineColor;
		}
	
		/**
		 * @return the tip
		 */
		public String getTip() {
			return tip;
		}
	
		/**
		 * @param tip the tip to set
		 */
		public void setTip(String tip) {
			this.tip = tip;
		}
	}
}
