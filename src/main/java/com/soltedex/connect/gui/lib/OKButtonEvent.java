package com.soltedex.connect.gui.lib;

/**
 * This class provides support for the UpdateObjectAndExit
 * 
 * <P>
 * UpdateObjectAndExit gives a default button command (OK) which allows a user to update the current NewJspPageDLE,
 * save their changes, set visited to true, and exit to the next NewJspPageDLE.
 * 
 */
public class OKButtonEvent extends UpdateAndGoEvent {

    /**
     * Causes the overridden processEvent() of the page to be called with this type of event. The page will contain the
     * necessary event handlers to retrieve all data from the field and place back into a business object, allow this
     * object to be updated, take whatever action is necessary to the to-be-displayed data and process any other
     * arguments that are contained in the parameters to the event.
     */
    @Override
    public void process() {
        // The static type of this selects the processEvent(OKButtonEvent) overload, which by
        // default saves through the UpdateAndGoEvent handler.
        getPage().processEvent(this);
    }
}
