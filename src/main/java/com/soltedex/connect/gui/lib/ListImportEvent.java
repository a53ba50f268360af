/*
 * Import request from a list page, fired with either a next page alone or a row index plus a next
 * page. getNextPage reads param1, and process passes the event to the list page.
 */
package com.soltedex.connect.gui.lib;

public class ListImportEvent extends ListSelectAndGoEvent implements GoEvent {
    public String fireEvent(String nextPage) {
	return super.fireEvent(nextPage);
    }

    public String getNextPage() { return getParam1(); }
    public void   setNextPage(String page) { setParam1( page ); }

    public void process() {
       ((ListPage)getPage() ).processEvent(this);
    }

    public String fireEvent(int index, String nextPage) {
        return super.fireEvent(index,nextPage);
    }
}
