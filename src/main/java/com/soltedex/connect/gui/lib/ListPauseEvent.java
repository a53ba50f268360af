/*
 * List event that carries a row index in its first parameter; processing hands it to the owning
 * ListPage.
 */
package com.soltedex.connect.gui.lib;

public class ListPauseEvent extends ListEvent {
	@Override
	public String fireEvent(int index) {
		return super.fireEvent(index);
	}
	public int getIndex() {
		return getParam1AsInt();
	}
	@Override
	public void process() {
		((ListPage) getPage()).processEvent(this);
	}
}
