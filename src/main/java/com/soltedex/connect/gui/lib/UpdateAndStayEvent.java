package com.soltedex.connect.gui.lib;

/*
 * The class for all event classes with both go and stay functionality,
 * but with the same page
 *

 */
public class UpdateAndStayEvent extends UpdateAndGoEvent {

    public String fireEvent() {
        // Sends no page parameter. The target comes from prevPage instead.
        return fireEvent(null, null);
    }

    public String getNextPage() {
        return prevPage;
    }

    /**
     * Skips the permission check because the event never leaves the current page.
     */
    public void process() {
        getPage().processEvent(this);
    }
}
