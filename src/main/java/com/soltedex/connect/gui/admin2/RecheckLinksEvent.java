/*
 * A navigation event that carries a message index in its first parameter and a link index in its
 * second. It always leads to linksList.jsp and hands itself to the current page's processEvent.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.gui.lib.GoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

public class RecheckLinksEvent extends UIEvent implements GoEvent
{
	public String fireEvent(int msg_index, int body_index)
	{       
		return super.fireEvent(msg_index, body_index);
	}

	public int getRecheckLinkIndex(){
    	return getParam2AsInt();
    }

	public int getMsgIndex(){
	    return this.getParam1AsInt();
	}        
 
	public String getNextPage() { return "linksList.jsp"; }

	public void setNextPage(String page) { setParam1(page); }

	public void process()
	{
	    getPage().processEvent(this);
	}
}
