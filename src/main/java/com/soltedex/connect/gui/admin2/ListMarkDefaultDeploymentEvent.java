/*
 * Carries the clicked row index in its first parameter and, when processed, passes itself to the
 * owning DeployListPage's handler.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.gui.deploy.DeployListPage;
import com.soltedex.connect.gui.lib.ListEvent;

public class ListMarkDefaultDeploymentEvent extends ListEvent {

	public ListMarkDefaultDeploymentEvent()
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
		((DeployListPage) getPage()).processEvent(this);
	}

}
