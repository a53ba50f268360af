/*
 * Handles the ajax change of a deployment chart's select by storing the new deployment on the
 * chart's responder and pointing the chart at a freshly encoded model URL.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.jsf.component.chart.Chart;

import ecruiser.component.Select;
import ecruiser.control.ResponderManager;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("DeploymentAwareDashboardChartPage")
@Scope(ScopeType.EVENT)
public class DeploymentAwareDashboardChartPage
{
	public void onDeploymentChange(ActionEvent evt)
	{
		Select s = (Select)evt.getComponent();
		// Relies on the layout built by getChartUI: select in the first row's cell, chart as the
		// only child of the second row's first cell.
		UIComponent table = s.getParent().getParent().getParent();
		UIComponent row = table.getChildren().get(1);
		UIComponent cell = row.getChildren().get(0);
		Chart chart = (Chart)cell.getChildren().get(0);
		
		DeploymentAwareDashboardChart r = (DeploymentAwareDashboardChart)s.getAttribute("chartResponder");
		// The id must be set before encoding, so the saved state carries the new deployment.
		r.setDeploymentId((Long)s.getValue());
		String url = ResponderManager.encodeResponder(r, FacesContext.getCurrentInstance());
		url += "&state=" + r.saveState(FacesContext.getCurrentInstance());
		
		chart.setChartModelUrl(url);
		
		chart.setDirty(true);
		
		Debug.DASH.println("Deployment changed to " + s.getValue());
	}
}
