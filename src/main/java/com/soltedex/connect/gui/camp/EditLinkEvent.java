package com.soltedex.connect.gui.camp;

import com.soltedex.connect.gui.lib.GoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

/**
 * Carries a body index and a link index in the first and second event parameters.
 */
public class EditLinkEvent extends UIEvent
				implements GoEvent{
	

	public String fireEvent(int bodyIndex, int linkIndex){
		return super.fireEvent(bodyIndex, linkIndex);
	}
	public int getBodyIndex() {
		return getParam1AsInt();
	}
	public int getLinkIndex() {
		return getParam2AsInt();
	}
	/**
	 *  We're always going to the edit link page.
	 */
	public String getNextPage() {
		return "messageEditLink.jsp";
	}
	
	/**
	 * Writes into param1, the same slot read by getBodyIndex.
	 */
	public void setNextPage(String nextPage) {
		setParam1(nextPage);
	}
	
	/** Called from Jsp to process this event.
	 */
	public void process() {
		getPage().processEvent(this);
	}
}
