/*
 * Carries a row index and the name of the next page in its two parameters; processing passes it to
 * the page, where ListPage makes that element the navigator's selected object.
 */
package com.soltedex.connect.gui.lib;

public class ListSelectAndGoEvent extends ListEvent {
	@Override
	public String fireEvent(int index, String nextPage) {
		return super.fireEvent(index, nextPage);
	}

	public int getIndex() {
		return getParam1AsInt();
	}

	@Override
	public String getNextPage() {
		return getParam2();
	}
	
	public void setNextPage(String page) {
		setParam2(page);
	}

	public String getPreviousPage() {
		return prevPage;
	}

	@Override
	public void process() {
		getPage().processEvent(this);
	}
}
