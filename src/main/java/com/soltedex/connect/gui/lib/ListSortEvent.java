/*
 * Sort event that encodes a column and a direction in its two parameters; processing hands it to
 * ListPage, which sorts the list and remembers the column.
 */
package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.lib.Debug;

public class ListSortEvent extends ListEvent {
	private static final int ASCENDING = 1;

	private static final int DESCENDING = 2;

	private ListPage listPage = null;

	public ListSortEvent() {
	}

	public ListSortEvent(ListPage page) {
		listPage = page;
	}

	@Override
	public String fireEvent(int column) {
		Debug.kcassert(listPage != null);
		// Fires the opposite of the page's recorded direction for this column, so the first sort
		// of any column is ascending. This needs the constructor that takes a ListPage.
		return fireEvent(column, !listPage.isAscending(column));
	}

	public String fireEvent(int column, boolean ascending) {
		// The direction travels as 1 or 2, and isAscending decodes it by comparing with 1.
		return super.fireEvent(column, ascending ? ASCENDING : DESCENDING);
	}

	public int getColumn() {
		return getParam1AsInt();
	}
	
	public boolean isAscending() {
		return getParam2AsInt() == ASCENDING;
	}
	
	@Override
	public void process() {
		((ListPage) getPage()).processEvent(this);
	}
}
