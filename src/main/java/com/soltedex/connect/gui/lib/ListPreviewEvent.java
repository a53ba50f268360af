package com.soltedex.connect.gui.lib;

/**
 * List event that carries a row index in its first parameter; processing passes it to the page
 * cast to ListPage.
 */
public class ListPreviewEvent extends ListEvent {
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
