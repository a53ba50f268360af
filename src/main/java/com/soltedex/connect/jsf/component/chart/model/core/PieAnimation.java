/*
 * Holds a pie chart show animation for JSON output; the type passed to AnimationBase is written as
 * its display name, and the optional distance is written only when set.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Used to support the show animations available in Pie Charts
 * @see PieAnimationType
 * @see Animation
 *
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class PieAnimation extends AnimationBase<PieAnimationType> implements Serializable {
    @JsonProperty
    private Integer distance;

    public PieAnimation() {
    }

    public PieAnimation(PieAnimationType type) {
        super(type);
    }

    // Passes the type to the one-argument constructor first; a null distance is kept and then left
    // out of the JSON.
    public PieAnimation(PieAnimationType type, Integer distance) {
        this(type);
        this.distance = distance;
    }

    // Unboxes distance, so this throws NullPointerException when no distance was given.
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @JsonGetter(value = "type")
    private String getJSONType() {
        return getType() != null ? getType().getDisplayName() : null;
    }

}
