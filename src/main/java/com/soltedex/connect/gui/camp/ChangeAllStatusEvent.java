package com.soltedex.connect.gui.camp;

import com.soltedex.connect.gui.lib.GoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

/**
 * Event that always leads to the message links page.
 */
public class ChangeAllStatusEvent extends UIEvent
				implements GoEvent{
	
	public String fireEvent(int typeIndex){
		return super.fireEvent(typeIndex);
	}
	/**
	 * The type index travels in the first event parameter.
	 */
	public int getTypeIndex() {
		return getParam1AsInt();
	}
	/**
	 *  We're always going to the message links page.
	 */
	public String getNextPage() {
		return "messageLinks.jsp";
	}
	
	public void setNextPage(String nextPage) {
		setParam1(nextPage);
	}
	
	/** Called from Jsp to process this event.
	 */
	public void process() {
		getPage().processEvent(this);
	}

}
