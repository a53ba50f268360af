/*
 * Create request handed to the list page; unlike the ListEvent default, its next page is the one
 * stored in param1, not the previous page.
 */
package com.soltedex.connect.gui.lib;

public class ListCreateObjectEvent extends ListEvent implements GoEvent {

    public String fireEvent(String nextPage) {
	return super.fireEvent(nextPage);
    }
    public String getNextPage() { return getParam1(); }
    public void   setNextPage(String page) { setParam1( page ); }

    public void process() {
	((ListPage)getPage() ).processEvent( this);
    }

}
