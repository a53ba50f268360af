/*
 * Holds a show animation typed by AnimationType, with cascade and delay, as a Jackson JSON bean:
 * only annotated members are written, and null ones are dropped, so unset fields never appear.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonWriteNullProperties(false)
@JsonAutoDetect(JsonMethod.NONE)
public class Animation extends AnimationBase<AnimationType> implements Serializable {
    @JsonProperty
    private Double cascade;

    @JsonProperty
    private Double delay;

    public Animation() {
    }

    /**
     * The primitive arguments are boxed, so an instance made here always writes both cascade and
     * delay.
     */
    public Animation(AnimationType type, double cascade, double delay) {
        super(type);
        this.cascade = cascade;
        this.delay = delay;
    }

    /**
     * Unboxes the stored Double, so on an instance from the no-argument constructor this throws
     * NullPointerException until setCascade runs; getDelay works the same way.
     */
    public double getCascade() {
        return cascade;
    }

    public void setCascade(double cascade) {
        this.cascade = cascade;
    }

    public double getDelay() {
        return delay;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    @JsonGetter(value = "type")
    private String getJSONType() {
        // Writes the enum's display name under "type", for example MID_SLIDE as "mid-slide", or
        // nothing when no type is set.
        return getType() != null ? getType().getDisplayName() : null;
    }

}
