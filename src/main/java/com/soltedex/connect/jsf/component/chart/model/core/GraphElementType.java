/*
 * Lists the series kinds a ChartElement can have; each constant's display name is the text
 * ChartElement writes under the JSON "type" key.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

/**
 * Used by @see ChartElement to provide the graph type.
 */
public enum GraphElementType implements Serializable
{
    PIE("pie"),
    BAR("bar"),
    BAR_STACK("bar_stack"),
    HBAR("hbar"),
    TAGS("tags");

    private String displayName;

    private GraphElementType(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

}
