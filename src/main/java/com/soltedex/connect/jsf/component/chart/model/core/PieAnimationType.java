package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

/**
 * Provides show animations for Pie Charts
 * @see PieAnimation
 * @see Animation
 *
 */
public enum PieAnimationType implements Serializable
{
    /**
     * Only a subset of the general animation names is offered for pie charts.
     */
    FADE("fade"),
    BOUNCE("bounce");
    
    private String displayName;

    private PieAnimationType(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

}
