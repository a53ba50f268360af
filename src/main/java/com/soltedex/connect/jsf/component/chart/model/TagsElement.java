package com.soltedex.connect.jsf.component.chart.model;

import com.soltedex.connect.jsf.component.chart.model.core.ChartElement;
import com.soltedex.connect.jsf.component.chart.model.core.GraphElementType;
import com.soltedex.connect.jsf.component.chart.model.core.TagAlignX;
import com.soltedex.connect.jsf.component.chart.model.core.TagAlignY;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * The element type is TAGS. These element-level settings are all boxed or objects, so any left
 * unset are omitted from the JSON.
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect(value = JsonMethod.NONE)
public class TagsElement extends ChartElement<TagsElement.TagValue> implements Serializable {

	@JsonProperty private String font;
	@JsonProperty("pad-x") private Integer padX;
	@JsonProperty("pad-y") private Integer padY;
	@JsonProperty("align-x") private TagAlignX alignX;
	@JsonProperty("align-y") private TagAlignY alignY;
	@JsonProperty private Boolean bold;
	@JsonProperty private Boolean underline;
	@JsonProperty("on-click") private String onClick;
	
	public TagsElement() {
		super(GraphElementType.TAGS);
	}

	/**
	 * Builds a placed tag with only x, y and text. Every other field stays null and is left out.
	 */
	public TagsElement addValue(Double x, Double y, String text) {
		this.addValue(new TagValue(x,y,text));
		return this;
	}

	/**
	 * Builds a tag with no position: x and y stay null and are omitted.
	 */
	public TagsElement addValue(String text, String color, Double fontSize, Boolean bold) {
		this.addValue(new TagValue(text,color,fontSize,bold));
		return this;
	}

	/**
	 * @return the alignX
	 */
	public TagAlignX getAlignX() {
		return alignX;
	}

	/**
	 * @param alignX the alignX to set
	 */
	public void setAlignX(TagAlignX alignX) {
		this.alignX = alignX;
	}

	/**
	 * Writes the display name of alignX rather than the enum constant. When alignX is null it
	 * returns null, so the key is omitted.
	 */
	@JsonGetter("align-x")
	private String getJSONAlignX() {
		if(alignX != null) {
			return alignX.getDisplayName();
		}
		return null;
	}

	/**
	 * This works the same way for alignY: the display name when set, and nothing when null.
	 */
	@JsonGetter("align-y")
	private String getJSONAlignY() {
		if(alignY != null) {
			return alignY.getDisplayName();
		}
		return null;
	}

	/**
	 * @return the font
	 */
	public String getFont() {
		return font;
	}

	/**
	 * @param font the font to set
	 */
	public void setFont(String font) {
		this.font = font;
	}

	/**
	 * @return the padX
	 */
	public Integer getPadX() {
		return padX;
	}

	/**
	 * @param padX the padX to set
	 */
	public void setPadX(Integer padX) {
		this.padX = padX;
	}

	/**
	 * @return the padY
	 */
	public Integer getPadY() {
		return padY;
	}

	/**
	 * @param padY the padY to set
	 */
	public void setPadY(Integer padY) {
		this.padY = padY;
	}

	/**
	 * @return the alignY
	 */
	public TagAlignY getAlignY() {
		return alignY;
	}

	/**
	 * @param alignY the alignY to set
	 */
	public void setAlignY(TagAlignY alignY) {
		this.alignY = alignY;
	}

	/**
	 * @return the bold
	 */
	public Boolean getBold() {
		return bold;
	}

	/**
	 * @param bold the bold to set
	 */
	public void setBold(Boolean bold) {
		this.bold = bold;
	}

	/**
	 * @return the underline
	 */
	public Boolean getUnderline() {
		return underline;
	}

	/**
	 * @param underline the underline to set
	 */
	public void setUnderline(Boolean underline) {
		this.underline = underline;
	}

	/**
	 * @return the onClick
	 */
	public String getOnClick() {
		return onClick;
	}

	/**
	 * @param onClick the onClick to set
	 */
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}
	
	/**
	 * A single tag. Every field is boxed, so only the values that were set appear in its JSON
	 * object, and each one overrides the element-level setting of the same name.
	 */
	@JsonWriteNullProperties(false)
	@JsonAutoDetect(value = JsonMethod.NONE)
	public static class TagValue implements Serializable {
		
		@JsonProperty private Double x;
		@JsonProperty private Double y;
		@JsonProperty private String text;
		@JsonProperty private Integer radius;
		@JsonProperty private Integer angle;
		@JsonProperty private String colour;
		@JsonProperty private String font;
		@JsonProperty("font-size") private Double fontSize;
		@JsonProperty private Boolean bold;
		@JsonProperty private Boolean underline;
		@JsonProperty private Boolean border;
		@JsonProperty private String background;
		@JsonProperty private Double alpha;
		/**
		 * Padding and alignment repeat the element-level keys so that one tag can differ from the
		 * rest.
		 */
		@JsonProperty("pad-x") private Integer padX;
		@JsonProperty("pad-y") private Integer padY;
		@JsonProperty("align-x") private TagAlignX alignX;
		@JsonProperty("align-y") private TagAlignY alignY;
		@JsonProperty("on-click") private String onClick;

		/**
		 * Unlike the other value classes, this has no no-argument constructor, so one of these two
		 * must be used.
		 */
		public TagValue(Double x, Double y, String text) {
			this.x = x;
			this.y = y;
			this.text = text;
		}

		public TagValue(String text, String colour, Double fontSize, Boolean bold) {
			this.text = text;
			this.colour = colour;
			this.fontSize = fontSize;
			this.bold = bold;
		}

		/**
		 * Writes the display name of this tag's alignX, or leaves the key out when alignX is null.
		 */
		@JsonGetter("align-x")
		private String getJSONAlignX() {
			if(alignX != null) {
				return alignX.getDisplayName();
			}
			return null;
		}

		/**
		 * Writes the display name of this tag's alignY, or leaves the key out when alignY is null.
		 */
		@JsonGetter("align-y")
		private String getJSONAlignY() {
			if(alignY != null) {
				return alignY.getDisplayName();
			}
			return null;
		}

		/**
		 * @return the x
		 */
		public Double getX() {
			return x;
		}


		/**
		 * @param x the x to set
		 */
		public void setX(Double x) {
			this.x = x;
		}


		/**
		 * @return the y
		 */
		public Double getY() {
			return y;
		}


		/**
		 * @param y the y to set
		 */
		public void setY(Double y) {
			this.y = y;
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
		 * @return the radius
		 */
		public Integer getRadius() {
			return radius;
		}


		/**
		 * @param radius the radius to set
		 */
		public void setRadius(Integer radius) {
			this.radius = radius;
		}


		/**
		 * @return the angle
		 */
		public Integer getAngle() {
			return angle;
		}


		/**
		 * @param angle the angle to set
		 */
		public void setAngle(Integer angle) {
			this.angle = angle;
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
		 * @return the font
		 */
		public String getFont() {
			return font;
		}


		/**
		 * @param font the font to set
		 */
		public void setFont(String font) {
			this.font = font;
		}


		/**
		 * @return the fontSize
		 */
		public Double getFontSize() {
			return fontSize;
		}


		/**
		 * @param fontSize the fontSize to set
		 */
		public void setFontSize(Double fontSize) {
			this.fontSize = fontSize;
		}


		/**
		 * @return the bold
		 */
		public Boolean getBold() {
			return bold;
		}


		/**
		 * @param bold the bold to set
		 */
		public void setBold(Boolean bold) {
			this.bold = bold;
		}


		/**
		 * @return the underline
		 */
		public Boolean getUnderline() {
			return underline;
		}


		/**
		 * @param underline the underline to set
		 */
		public void setUnderline(Boolean underline) {
			this.underline = underline;
		}


		/**
		 * @return the padX
		 */
		public Integer getPadX() {
			return padX;
		}


		/**
		 * @param padX the padX to set
		 */
		public void setPadX(Integer padX) {
			this.padX = padX;
		}


		/**
		 * @return the padY
		 */
		public Integer getPadY() {
			return padY;
		}


		/**
		 * @param padY the padY to set
		 */
		public void setPadY(Integer padY) {
			this.padY = padY;
		}


		/**
		 * @return the alignX
		 */
		public TagAlignX getAlignX() {
			return alignX;
		}


		/**
		 * @param alignX the alignX to set
		 */
		public void setAlignX(TagAlignX alignX) {
			this.alignX = alignX;
		}


		/**
		 * @return the alignY
		 */
		public TagAlignY getAlignY() {
			return alignY;
		}


		/**
		 * @param alignY the alignY to set
		 */
		public void setAlignY(TagAlignY alignY) {
			this.alignY = alignY;
		}


		/**
		 * @return the onClick
		 */
		public String getOnClick() {
			return onClick;
		}


		/**
		 * @param onClick the onClick to set
		 */
		public void setOnClick(String onClick) {
			this.onClick = onClick;
		}

		/**
		 * @return the border
		 */
		public Boolean getBorder() {
			return border;
		}

		/**
		 * @param border the border to set
		 */
		public void setBorder(Boolean border) {
			this.border = border;
		}

		/**
		 * @return the background
		 */
		public String getBackground() {
			return background;
		}

		/**
		 * @param background the background to set
		 */
		public void setBackground(String background) {
			this.background = background;
		}

		/**
		 * @return the alpha
		 */
		public Double getAlpha() {
			return alpha;
		}

		/**
		 * @param alpha the alpha to set
		 */
		public void setAlpha(Double alpha) {
			this.alpha = alpha;
		}
	}
}
