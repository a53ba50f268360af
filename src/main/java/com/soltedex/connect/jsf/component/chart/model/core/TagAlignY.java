/*
 * Lists vertical alignments for tag text, each carrying the lowercase word returned by
 * getDisplayName, e.g. ABOVE gives "above".
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

/**
 * Supplies the tag Y alignment (tag text only)
 */
public enum TagAlignY implements Serializable
{
    CENTER("center"),
    ABOVE("above"),
    BELOW("below");
    
    private String displayName;

    private TagAlignY(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

}
