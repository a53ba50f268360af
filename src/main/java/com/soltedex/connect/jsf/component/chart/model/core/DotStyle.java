/*
 * Styles the dots drawn on a series, as a nested object in chart JSON; ChartElement refers to it
 * through its "dot-style" key. Every setting is a boxed field or a reference that stays null, and
 * so is left out of the output, until its setter runs. The "on-show" entry nests a full Animation
 * object, and a private getter writes the dot type as its display name.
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
public class DotStyle implements Serializable {
    @JsonProperty
    private DotType type;

    @JsonProperty
    private Integer sides;

    @JsonProperty
    private Double alpha;

    @JsonProperty
    private Boolean hollow;

    @JsonProperty(value = "background-colour")
    private String backgroundColour;

    @JsonProperty(value = "background-alpha")
    private Double backgroundAlpha;

    @JsonProperty
    private Integer width;

    @JsonProperty
    private String tip;

    @JsonProperty
    private String colour;

    @JsonProperty(value = "dot-size")
    private Integer dotSize;

    @JsonProperty(value = "on-click")
    private String onclick;

    @JsonProperty(value = "on-show")
    private Animation onshow;

    public DotType getType() {
        return type;
    }

    public void setType(DotType type) {
        this.type = type;
    }

    // Unboxes sides, so calling it before setSides throws NullPointerException; every primitive
    // getter here does the same with its own field.
    public int getSides() {
        return sides;
    }

    public void setSides(int sides) {
        this.sides = sides;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public boolean isHollow() {
        return hollow;
    }

    public void setHollow(boolean hollow) {
        this.hollow = hollow;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    // The parameter is spelled backgroundColor, but the value lands in backgroundColour and is
    // written under "background-colour".
    public void setBackgroundColour(String backgroundColor) {
        this.backgroundColour = backgroundColor;
    }

    public double getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(double backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public int getDotSize() {
        return dotSize;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public Animation getOnshow() {
        return onshow;
    }

    // The Animation is written by its own rules, so only its set fields appear inside "on-show".
    public void setOnshow(Animation onshow) {
        this.onshow = onshow;
    }

    @JsonGetter(value = "type")
    private String getJSONType() {
        // Gives the DotType's display name under "type", or omits the key when no type is set.
        return type != null ? type.getDisplayName() : null;
    }
}
