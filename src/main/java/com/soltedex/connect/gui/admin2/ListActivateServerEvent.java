/*
 * List event that carries a row index in its first parameter and hands itself to the
 * SmppServerListPage that owns it.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.gui.lib.ListEvent;

public class ListActivateServerEvent extends ListEvent {

	public ListActivateServerEvent()
	{
		super();
	}
	
	public String fireEvent(int id) {
		return super.fireEvent(id);
	}
	
	public int getIndex() {
		return getParam1AsInt();
	}

	public void process() {
		((SmppServerListPage) getPage()).processEvent(this);
	}

}
