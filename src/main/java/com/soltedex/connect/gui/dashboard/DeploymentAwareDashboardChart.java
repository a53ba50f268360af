/*
 * Base class for dashboard charts tied to a deployment, whose UI puts a select of active
 * deployments above an asynchronously loaded chart. The chart's model URL encodes this object as a
 * responder plus a state string, and restoreState parses that string back into the dashboard,
 * element and deployment ids. getChartModel asks the subclass for the real model only while init
 * finds the chosen deployment not all stopped, and returns a text chart otherwise.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.dashboard.Dashboard;
import com.soltedex.connect.common.bl.dashboard.DashboardElement;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.deploy.InstallMachinePage;
import com.soltedex.connect.jsf.component.chart.Chart;
import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.Select;
import ecruiser.component.Table;
import ecruiser.component.TableCell;
import ecruiser.component.TableRow;
import ecruiser.control.ResponderManager;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

public abstract class DeploymentAwareDashboardChart extends DashboardChart 
{
	/**
	 * Cached result of init; null means not yet computed, and setDeploymentId resets it.
	 */
	private Boolean remoteStatus;
	/**
	 * Zero means no deployment chosen; getChartUI then picks the first active one.
	 */
	private long deploymentId;
	
	protected void init() 
	{
		Debug.DASH.println("Init deployment aware chart for dashboardId " + getDashboardId() + " and elementId " + getDashboardElementId());
		
		if (remoteStatus == null)
		{
			Deployment deploy = null;
			if (deploymentId == 0)
			{
				// Either lookup exception leaves deploy null, and the all-stop check then decides
				// the status from that null.
				try
				{
					DeployList dl = DeployList.getInstance();
					deploy = dl.getActiveDeployment(-1);
				}
				catch (NoDeployException ex)
				{
				}
				catch (NoActiveDeployException ex)
				{
				}
			}
			else
			{
				deploy = getDeployment();
			}
			
			// True means the deployment is not all stopped, so getChartModel may build the real
			// chart.
			remoteStatus = !InstallMachinePage.isAllStop(deploy);
		}
		
		Debug.DASH.println("remoteStatus " + remoteStatus + " deploymentId " + deploymentId);
		Debug.DASH.println("End deployment aware chart for dashboardId " + getDashboardId() + " and elementId " + getDashboardElementId());
	}
	public boolean getRemoteStatus()
	{
		init(); 
		return remoteStatus;
	}

	@Override
	public OpenFlashChart getChartModel()
	{
		if (getRemoteStatus())
		{
			return createChartModel();
		}
		else
		{
			return createTextChart("", KCFacesUtils.i18n("dashboard.label.systemNotRuning"));
		}
	}
	
	protected abstract OpenFlashChart createChartModel();
	
	@Override
	protected UIComponent getChartUI()
	{
		Dashboard d = getDashboard();
		DashboardElement e = getDashboardElement();
		List<Deployment> activeDeployments = 
								DeployList.getInstance().getActiveDeployments();
		
		// One select item per active deployment, in the order the list returns them.
		SelectItem[] sil = new SelectItem[activeDeployments.size()];
		Deployment deployment;
		
		int i = 0;
		for (Iterator<Deployment> it = activeDeployments.iterator(); it.hasNext();)
		{
			deployment = it.next();
			SelectItem si = new SelectItem(deployment.getID(), deployment.getName(), null);
			sil[i++] = si;
		}
		if ((deploymentId == 0) && (activeDeployments.size() > 0))
		{
			deploymentId = activeDeployments.get(0).getID();
		}
		
		int elemWidth = 350;
		int elemHeight = 300;
		
		// Same unit sizing as the dashboard table, e.g. 1000px over 4 columns gives 250px per
		// unit.
		if (d.getWidthPx() > 0)
		{
			elemWidth = d.getWidthPx()/d.getSizeColumns();
		}
		if (d.getHeightPx() > 0)
		{
			elemHeight = d.getHeightPx()/d.getSizeRows();
		}
		
		Table table = new Table();
		table.setWidth(elemWidth*e.getSizeWidth()+"px");
		table.setHeight(elemHeight*e.getSizeHeight()+"px");
		table.setBorder("0");
		table.setCellspacing("0");
		table.setCellpadding("0");
		table.setAutoId();
		
		TableRow tr = new TableRow(table);
		tr.setAutoId();
		TableCell tc = new TableCell(tr);
		tc.setAlign("center");
		tc.setAutoId();
		
		Select s = new Select();
		s.setAutoId();
		tc.addChild(s);
		
		s.setStyle("width:100%;");
		s.setItems(sil);
		s.setValue(deploymentId);
		s.setOnchange("#{DeploymentAwareDashboardChartPage.onDeploymentChange}");
		s.setAjax(true);
		s.setAttribute("chartResponder", this);
		
		tr = new TableRow(table);
		tr.setAutoId();
		tc = new TableCell(tr);
		
		
		
		tr.setAutoId();
		
		if (deploymentId != 0)
		{
			Chart c = new Chart();
			c.setAutoId();
			// The responder URL with the saved state lets the chart request rebuild this object's
			// ids through restoreState.
			String url = ResponderManager.encodeResponder(this, FacesContext.getCurrentInstance());
			url += "&state=" + saveState(FacesContext.getCurrentInstance());
			c.setChartModelUrl(url);
			c.setRefreshInterval(e.getRefreshInterval());
			c.setAsyncronous(true);
			c.setWidth(elemWidth*e.getSizeWidth()+"px");
			// The chart cell is 20px shorter than the element's full height, with the select row
			// in the same table.
			c.setHeight((elemHeight*e.getSizeHeight() - 20)+"px");
			c.setTitle(e.getName());
			
			tc.addChild(c);
		}
		else
		{
			tc.setValue("No active deployment available");
			tc.setValign("center");
			tc.setAlign("center");
			tc.setWidth(elemWidth*e.getSizeWidth()+"px");
			tc.setHeight((elemHeight*e.getSizeHeight() - 20)+"px");			
		}
		
		return table;
	}
	
	protected Deployment getDeployment()
	{
		// Only positive ids are looked up; any other id yields null.
		if (deploymentId > 0)
		{
			DeploymentRow drow = (DeploymentRow)DeploymentTable.getInstance().getRow(deploymentId);
			return new Deployment(drow);
		}
	
		return null;
	}
	public long getDeploymentId() 
	{
		return deploymentId;
	}
	
	public void setDeploymentId(long deploymentId) 
	{
		this.deploymentId = deploymentId;
		// Clearing the cached status makes init check the new deployment right away.
		remoteStatus = null;
		init();
	}
	
	@Override
	public String saveState(FacesContext context) 
	{
		// Example: dashboard 5, element 12 and deployment 3 give "5x12x3".
		return dashboardId + "x" + dashboardElementId + "x" + deploymentId;
	}
	
	@Override
	public void restoreState(FacesContext context, String state) 
	{
		if (state != null)
		{
			// state format: dashboardId x dashboardElementId x deploymentId
			String [] parts = state.split("x");
			dashboardId = Long.parseLong(parts[0]);
			dashboardElementId = Long.parseLong(parts[1]);
			deploymentId = Long.parseLong(parts[2]);
		}
	}
}
