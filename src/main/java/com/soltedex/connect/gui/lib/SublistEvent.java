package com.soltedex.connect.gui.lib;

/**
 * Abstract class for all sublist events
 *
 */
public abstract class SublistEvent extends com.soltedex.connect.gui.lib.ListEvent {

    /**
     * Get selected parent index
     */
    public int getParentIndex() {
        // Parent index travels as the first event parameter; a missing or non-numeric value reads
        // as 0.
        return getParam1AsInt();
    }

    /**
     * Get selected child index
     */
    public int getChildIndex() {
        // Child index travels as the second event parameter, with 0 for missing or non-numeric
        // values.
        return getParam2AsInt();
    }
}
