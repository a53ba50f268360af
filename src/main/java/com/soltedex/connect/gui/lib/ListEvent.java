package com.soltedex.connect.gui.lib;

/** Base class for events fired from a row of a list page,
 * such as clicking its edit or delete button.
 */
 
public abstract class ListEvent extends UIEvent {

    /**
     * Returns the page the event came from, so after a list action the same list page is shown
     * again.
     */
    public String getNextPage() { return prevPage; }
    // let the list decide where to go next
}
