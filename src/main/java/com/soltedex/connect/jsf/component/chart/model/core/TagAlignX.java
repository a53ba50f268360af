/*
 * Lists horizontal alignments for tag text, each carrying the lowercase word returned by
 * getDisplayName, e.g. LEFT gives "left".
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

/**
 * Supplies the tag X alignment (tag text only)
 */
public enum TagAlignX implements Serializable
{
    CENTER("center"),
    LEFT("left"),
    RIGHT("right");
    
    private String displayName;

    private TagAlignX(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

}
