/*
 * Row event that carries a row index in param1, read back by getIndex, and hands itself to the
 * list page for export.
 */
package com.soltedex.connect.gui.lib;

public class ListExportEvent extends ListEvent {
    public String fireEvent(int index) {
        return super.fireEvent(index);
    }
    public int getIndex() { return getParam1AsInt(); }

    public void process() {
        ListPage page = (ListPage)getPage();
        page.processEvent(this);
    }   

}
