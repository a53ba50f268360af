package com.soltedex.connect.gui.lib;

/**
 * Event handling cancel button clicked. 
 * Dispatches to the page's processEvent method, which the page must override
 * if this event is to be used within a navigator on that page.
 * 
 */
public class CancelButtonEvent extends GoNoUpdateEvent {
    
    /**
     * Calls processEvent on the page (with this parameter) without any permission check.
     */
    public void process() {
        // Unlike GoNoUpdateEvent.process, this overrides the parent and skips the permission
        // check.
        getPage().processEvent(this);
    }
}
