/*
 * Row event for deleting a message attachment; the row index travels in param1 and the list page
 * handles the event.
 */
package com.soltedex.connect.gui.lib;

public class ListDeleteMessageAttachment extends ListEvent {
    public String fireEvent(int index) {
        return super.fireEvent(index);
    }
    public int getIndex() { return getParam1AsInt(); }

    public void process() {
        ListPage page = (ListPage)getPage();
        page.processEvent(this);
    }

}
