/*
 * Models a stacked bar element whose every value is itself a list, one list per stack, built up
 * through chainable add methods. Colours and keys start null and are created on first add, so
 * until then they stay out of the JSON. The nested BarStackKey and BarStackValue hold per-key and
 * per-segment settings.
 */
package com.soltedex.connect.jsf.component.chart.model;

import com.soltedex.connect.jsf.component.chart.model.core.GraphElementType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonWriteNullProperties(false)
@JsonAutoDetect(value = JsonMethod.NONE)
public class BarStackElement extends BarBaseElement<List> {

	@JsonProperty protected List<String> colours;
	@JsonProperty protected List<BarStackKey> keys;
	
	public BarStackElement() {
		super(GraphElementType.BAR_STACK);
	}
	
	/**
	 * Creates the list lazily on the first call and appends in call order; returns this so calls
	 * can be chained.
	 */
	public BarStackElement addColour(String colour) {
		if(colours == null) {
			colours = new ArrayList<String>();
		}
		colours.add(colour);
		return this;
	}
	
	/**
	 * Same lazy creation as addColour; keys keep the order in which they were added.
	 */
	public BarStackElement addKey(BarStackKey key) {
		if(keys == null) {
			keys = new ArrayList<BarStackKey>();
		}
		keys.add(key);
		return this;
	}
	
	/**
	 * Hands the whole list to the inherited addValue as one value, since the element's value type
	 * is List, so each call adds one stack rather than one segment per entry.
	 */
	public BarStackElement addValues(List<BarStackValue> barStackValues) {
		this.addValue(barStackValues);
		return this;
	}
	
	/**
	 * Arrays.asList wraps the array without copying it, so later writes to the array show through;
	 * a null array throws NullPointerException.
	 */
	public BarStackElement addValues(Double[] barStackValues) {
		this.addValue(Arrays.asList(barStackValues));
		return this;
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
	 * @return the keys
	 */
	public List<BarStackKey> getKeys() {
		return keys;
	}

	/**
	 * @param keys the keys to set
	 */
	public void setKeys(List<BarStackKey> keys) {
		this.keys = keys;
	}

	/**
	 * Legend entry for one stack layer; only the three annotated fields are serialised, and null
	 * ones are omitted.
	 */
	@JsonWriteNullProperties(false)
	@JsonAutoDetect(value = JsonMethod.NONE)
	public static class BarStackKey implements Serializable {
		@JsonProperty protected String text;
		@JsonProperty protected String colour;
		/**
		 * An int, so it is never null and is always written, as 0 when the first two constructors
		 * leave it unset.
		 */
		@JsonProperty("font_size") protected int fontSize;
		
		public BarStackKey(String text) {
			this.text = text;
		}
		
		public BarStackKey(String text, String colour) {
			this.text = text;
			this.colour = colour;
		}

		public BarStackKey(String text, String colour, int fontSize) {
			this.text = text;
			this.colour = colour;
			this.fontSize = fontSize;
		}
		
		/**
		 * @return the text
		 */
		public String getText() {
			return text;
		}
	
		/**
		 * @param text the text to set
		 */
		public void setText(String text) {
			this.text = text;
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
		 * @return the fontSize
		 */
		public int getFontSize() {
			return fontSize;
		}

		/**
		 * @param fontSize the fontSize to set
		 */
		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
		}
	}
	
	@JsonWriteNullProperties(false)
	@JsonAutoDetect(value = JsonMethod.NONE)
	public static class BarStackValue implements Serializable {
		/**
		 * A primitive, so the value is always written even when it is 0.
		 */
		@JsonProperty protected double val;
		@JsonProperty protected String colour;
		@JsonProperty protected String tip;

		public BarStackValue(double value) {
			this.val = value;
		}

		public BarStackValue(double value, String colour) {
			this.val = value;
			this.colour = colour;
		}

		public BarStackValue(double value, String colour, String tip) {
			this.val = value;
			this.colour = colour;
			this.tip = tip;
		}

		/**
		 * @return the value
		 */
		public double getVal() {
			return val;
		}

		/**
		 * @param value the value to set
		 */
		public void setVal(double value) {
			this.val= value;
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
