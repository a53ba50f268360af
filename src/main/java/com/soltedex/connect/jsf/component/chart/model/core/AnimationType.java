package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

/**
 * Provides show animations (also see class PieAnimationType)
 * for Charts other than Pie
 * @see PieAnimation
 * @see PieAnimationType
 *
 */
public enum AnimationType implements Serializable
{
    /**
     * The display names are the strings written to JSON. Renaming a constant is harmless, but
     * changing a display name changes the output.
     */
    POPUP("pop-up"),
    EXPLODE("explode"),
    MID_SLIDE("mid-slide"),
    DROP("drop"),
    FADE_IN("fade-in"),
    SHRINK_IN("shrink-in"),
    FADE("fade"),
    BOUNCE("bounce")
    ;
    private String displayName;

    private AnimationType(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

}
