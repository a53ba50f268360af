package com.soltedex.connect.gui.lib;

/**
 * Maintains information for next page events
 */
public class PageEvent extends ListEvent {
    /** Used to Fire a Event for this NewJspPageDLE */
    @Override
    public String fireEvent(String target, int index) {
        return super.fireEvent(target, index);
    }

    @Override
    public String fireEvent(String target) {
        // The target-only form always fires for list index 0.
        return super.fireEvent(target, 0); // Exposed as Public
    }

    @Override
    public String fireEvent(int listIndex) {
        // The index-only form always targets "CURRENT_WINDOW".
        return super.fireEvent("CURRENT_WINDOW", listIndex); // Exposed as
        // Public
    }

    /**
     * Handle this event
     */
    @Override
    public void process() {
        ((ListPage) this.getPage()).processEvent(this);
    }
}
