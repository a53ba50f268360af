/*
 * Configures the chart's tooltip for JSON output: shadow, rounded, stroke, colour, background
 * colour, and title and body styles. Fields are boxed and written only once set, since the class
 * writes annotated non-null members only. The mouse setting is held as a ToolTipStyle, and a
 * private getter turns it into text under "mouse".
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class ToolTip implements Serializable {
    @JsonProperty
    private Boolean shadow;

    @JsonProperty
    private Integer rounded;

    @JsonProperty
    private Integer stroke;

    @JsonProperty
    private String colour;

    // The Java name differs from the JSON key; it appears as "background_colour", with underscores
    // like the style keys, unlike the hyphenated keys in the axis classes.
    @JsonProperty(value = "background_colour")
    private String bgcolor;

    @JsonProperty(value = "title_style")
    private String titleStyle;

    @JsonProperty(value = "body_style")
    private String bodyStyle;

    @JsonProperty(value = "mouse")
    private ToolTipStyle mouseStyle;

    // Unboxes shadow, so it throws NullPointerException until setShadow runs; getRounded and
    // getStroke behave alike.
    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public int getRounded() {
        return rounded;
    }

    public void setRounded(int rounded) {
        this.rounded = rounded;
    }

    public int getStroke() {
        return stroke;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    public String getBodyStyle() {
        return bodyStyle;
    }

    public void setBodyStyle(String bodyStyle) {
        this.bodyStyle = bodyStyle;
    }

    public ToolTipStyle getMouseStyle() {
        return mouseStyle;
    }

    public void setMouseStyle(ToolTipStyle mouseStyle) {
        this.mouseStyle = mouseStyle;
    }

    @JsonGetter(value = "mouse")
    private String getJSONMouseStyle() {
        // Turns the style's getValue() result into a String by concatenation, or returns null so
        // "mouse" is omitted when no style is set.
        return mouseStyle != null ? mouseStyle.getValue() + "" : null;
    }
}
