/*
 * Backs an event-scoped Seam page that shows one dashboard at a time and lets the user switch
 * between dashboards, or create, edit and delete them. The dashboard shown is the one whose id is
 * kept as the view id in the injected DashboardEditData; getDashboard loads it lazily and keeps it
 * for the rest of the request. JSF binds a Div container and a Select to this bean, and binding
 * the container starts createDashboardUI, which lays the dashboard's elements out as an HTML table
 * of spanning cells holding iframes, charts or chart components. Selection changes, deletes and
 * Dashboard events from GUINotifier all end in invalidate, which drops the cached values and
 * rebuilds the table.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.dashboard.Dashboard;
import com.soltedex.connect.common.bl.dashboard.DashboardElement;
import com.soltedex.connect.common.bl.dashboard.DashboardElementList;
import com.soltedex.connect.common.db.DashboardRow;
import com.soltedex.connect.common.db.DashboardTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.DashboardElementRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.GUIRuntime;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.component.Frame;
import com.soltedex.connect.jsf.component.chart.Chart;
import com.soltedex.connect.reports.ReportRegistry;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.Div;
import ecruiser.component.Select;
import ecruiser.component.Table;
import ecruiser.component.TableCell;
import ecruiser.component.TableRow;

import java.util.Collection;
import java.util.LinkedList;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("DashboardPage")
@Scope(ScopeType.EVENT)
public class DashboardPage
{
/*
	Supported features:
		- switch between different available dashboards
		- view dashboard
*/	
	@In(value="GUINotifier", create=true)
	private GUINotifier guiNotifier;
	@In(value="DashboardEditPage",required=false)
	private DashboardEditPage dashboardEditPage;
	/**
	 * Holds the view dashboard id; getDashboard reads it on every load, and the change, delete and
	 * update handlers write it.
	 */
	@In(value="DashboardEditData",create=true,required=false)
	private DashboardEditData dashboardEditData;
	
	/**
	 * Filled by the JSF binding setters, so both stay null until those run; createDashboardUI
	 * builds into the container and invalidate marks both dirty.
	 */
	private Div dashboardContainer;
	private Select dashboardsSelect;
	
	/**
	 * Per-instance caches that invalidate sets back to null, so the next getter call reads the
	 * tables again.
	 */
	private Collection<SelectItem> dashboards;
	private Dashboard dashboard;

	/**
	 * Registers the onDashboardUpdated expression for Dashboard events; destroyComponent removes
	 * it by the same string, so the two expressions must stay identical.
	 */
	@Create
	public void createComponent()
	{
		guiNotifier.observe(Dashboard.class, "#{DashboardPage.onDashboardUpdated}");
	}
	
	@Destroy
	public void destroyComponent()
	{
		guiNotifier.stopObserving(Dashboard.class, "#{DashboardPage.onDashboardUpdated}");
	}
	
	public Dashboard getDashboard()
	{
		// Loaded at most once per instance; while no row exists for the view id the field stays
		// null and each call repeats the table lookup.
		if (dashboard == null)
		{
			DashboardRow drow = (DashboardRow)DashboardTable.getInstance().getRow(dashboardEditData.getViewDashboardId());
			if (drow != null)
			{
				dashboard = new Dashboard(drow);
			}
		}
		
		return dashboard;
	}
	
	public void newDashboard(ActionEvent evt)
	{
		dashboardEditPage.newDashboard();
	}
	
	public void editDashboard(ActionEvent evt)
	{
		// With no dashboard to edit, the edit action falls back to creating a new one.
		Dashboard d = getDashboard();
		if (d == null)
		{
			dashboardEditPage.newDashboard();
		}
		else
		{
			dashboardEditPage.editDashboard(d.getID());
		}
	}
	
	public void deleteDashboard(ActionEvent evt)
	{
		Dashboard d = getDashboard();
		if (d != null)
		{
			d.delete();
			// The view id is set to zero before DashboardEditData is asked to pick one again, so
			// the deleted id is not kept; invalidate then needs both the container and the select
			// bindings to be set.
			dashboardEditData.setViewDashboardId(0l);
			dashboardEditData.initViewDashbordId();
			
			invalidate();
		}
	}
	
	public void onDashboardChanged(ValueChangeEvent evt)
	{
		// runs before the model update: the chosen dashboard is the one the new UI is built for
		dashboardEditData.setViewDashboardId((Long) evt.getNewValue());
		invalidate();
	}
	
	public void onDashboardUpdated(GUIEvent evt)
	{
		// Events are ignored until the container has been bound; a created dashboard becomes the
		// one viewed, while any other event type only rebuilds the current view.
		if (dashboardContainer != null)
		{
			if (evt.getType() == GUIEventType.OBJECT_CREATED)
			{
				dashboardEditData.setViewDashboardId(evt.getObjectId());
			}
			
			invalidate();
		}
	}
	
	/**
	 * Clears both caches before rebuilding, so createDashboardUI and the select read the view id
	 * as it stands now.
	 */
	private void invalidate()
	{
		dashboards = null;
		dashboard = null;
		dashboardContainer.clearChildren();
		createDashboardUI();
		dashboardContainer.setDirty(true);
		dashboardsSelect.setDirty(true);
		// Dropping the data model and the submitted value makes the select render from
		// getDashboards and its current value instead of what was posted.
		dashboardsSelect.setDataModel(null);
		dashboardsSelect.setSubmittedValue(null);
	}
	
	public void createDashboardUI()
	{
		Dashboard dashboard = getDashboard();
		// Without a dashboard, a bound container or any element, the container keeps whatever
		// children it already has.
		if (dashboard == null || dashboardContainer == null) return ;
		
		Debug.JSF.println("Start create dashboard UI ");
		DashboardElementList ebl = dashboard.getDashboardElementList();
		if (ebl == null || ebl.size() == 0) return;
		
		// [row][column][0]: 1-based index of the element starting in this cell
		// [row][column][1]: 1-based index of the element covering this cell
		int [] [] [] m = new int[dashboard.getSizeRows()][dashboard.getSizeColumns()][2];
		DashboardElement e;
		int k, i, j, row, col;
		// Positions are 1-based and each element must fit inside the grid, otherwise the array
		// index throws. Example: element k=0 at row 2, column 3, height 2, width 1 sets
		// m[1][2][0]=1, and m[1][2][1]=1 and m[2][2][1]=1.
		for (k = 0; k < ebl.size(); k ++)
		{
			e = (DashboardElement)ebl.elementAt(k);
			m[e.getPosRow()-1][e.getPosColumn()-1][0] = k+1;
			
			for (i = 0; i < e.getSizeHeight(); i ++)
			{
				for (j = 0; j < e.getSizeWidth(); j ++)
				{
					row = e.getPosRow()+i-1;
					col = e.getPosColumn()+j-1;
					// On overlap the first element to cover a cell keeps it; later ones are only
					// logged.
					if (m[row][col][1] == 0)
					{
						m[row][col][1] = k+1;
					}
					else
					{
						Debug.JSF.println("dashboard UI structure conflict row " + row + " col " + col);
					}
				}
			}
		}
		// Default pixel size of one grid unit when the dashboard sets no width or height.
		int elemWidth = 350;
		int elemHeight = 300;
		
		Table table = new Table();
		table.setBorder("0");
		table.setStyle("border:1px solid gray;");
		table.setAutoId();
		table.setCellspacing("10");
		table.setRendersChildren(true);
		if (dashboard.getWidthPx() > 0)
		{
			table.setWidth(dashboard.getWidthPx()+"px");
			// Example: a width of 1000px over 4 columns gives 250px per unit, so an element two
			// units wide gets a 500px cell.
			elemWidth = dashboard.getWidthPx()/dashboard.getSizeColumns();
		}
		if (dashboard.getHeightPx() > 0)
		{
			table.setHeight(dashboard.getHeightPx()+"px");
			elemHeight = dashboard.getHeightPx()/dashboard.getSizeRows();
		}
		
		TableRow tr;
		TableCell tc;
		for (i = 0; i < dashboard.getSizeRows(); i ++)
		{
			tr = new TableRow(table);
			tr.setAutoId();
			for (j = 0; j < dashboard.getSizeColumns(); j ++)
			{
				// Uncovered cells get an empty one-unit cell; the cell where an element starts
				// gets one spanning cell with its content; cells covered but not started emit
				// nothing, because the row and column spans already fill them.
				if (m[i][j][1] == 0)
				{
					tc = new TableCell(tr);
					tc.setAutoId();
					tc.setWidth(elemWidth+"px");
					tc.setHeight(elemHeight+"px");
				}
				else if (m[i][j][0] != 0)
				{
					e = (DashboardElement)ebl.elementAt(m[i][j][0]-1);
					
					tc = new TableCell(tr);
					tc.setAutoId();
					tc.setRowspan(e.getSizeHeight());
					tc.setColspan(e.getSizeWidth());
					tc.setWidth(elemWidth*e.getSizeWidth()+"px");
					tc.setHeight(elemHeight*e.getSizeHeight()+"px");
					tc.setStyle("border:1px solid gray;");
					tc.setAttribute("valign", "top");
					tc.setAlign("left");
					
					String param;
					UIComponent ui;
					switch (e.getElementType())
					{
						case DashboardElementRow.ELT_TYPE_URL: // iframe
							tc.addChild(createIFrame(e, e.getElementParam(), elemWidth, elemHeight));
							break;
						case DashboardElementRow.ELT_TYPE_CHART_URL: // chart
							tc.addChild(createChart(e, e.getElementParam(), elemWidth, elemHeight));
							break;
						case DashboardElementRow.ELT_TYPE_REPORT: // report
						{
							param = e.getElementParam();
							
							if (param == null || param.length() == 0)
							{
								tc.setValue("Report with name " + param + " can't be created");
								tc.setStyle("color:#ff0000;font-weight:bold;");
							}
							else
							{
								long userID;
								// For a public dashboard the report is built for its owner,
								// otherwise for the current user.
								if (e.getDashboard().isPublic())
								{
									userID = e.getDashboard().getDashboardRow().getUserID();
								}
								else
								{
									userID = GUIRuntime.getInstance().getUser().getID();
								}
								
								HttpServletRequest request = (HttpServletRequest)FacesContext.getCurrentInstance()
								.getExternalContext().getRequest();
								
								String reportURL = ReportRegistry.getReportUrl(request, e.getElementParam(), userID);
								tc.addChild(createIFrame(e, reportURL, elemWidth, elemHeight));	
							}
							break;
						}
						default:
							// Any other element type is resolved through ChartRegistry; a null
							// result is shown as red error text in the cell.
							ui = createChart(e);
							if (ui != null)
							{
								tc.addChild(ui);
							}
							else
							{
								tc.setValue("Chart with name " + e.getName() + " can't be created");
								tc.setStyle("color:#ff0000;font-weight:bold;");
							}
					}
				}
			}
		}
		
		// Replaces the container's content only after the table is complete.
		dashboardContainer.clearChildren();
		dashboardContainer.setDirty(true);
		dashboardContainer.addChild(table);

		Debug.JSF.println("End  create dashboard UI ");
	}
	
	/**
	 * The iframe spans the element's full width and height in grid units, with no border and
	 * scrolling as needed.
	 */
	private Frame createIFrame(DashboardElement e, String url, int elemWidth, int elemHeight)
	{
		Frame f = new Frame();
		f.setAutoId();
		
		f.setWidth(elemWidth*e.getSizeWidth()+"px");
		f.setHeight(elemHeight*e.getSizeHeight()+"px");
		f.setFrameborder("0");
		f.setScrolling("auto");
		f.setSrc(url);
		f.setTitle(e.getName());
		f.setResizeFrame(false);
		
		return f;
	}
	
	/**
	 * A chart that loads its model asynchronously from the given URL and refreshes at the
	 * element's interval.
	 */
	private Chart createChart(DashboardElement e, String url, int elemWidth, int elemHeight)
	{
		Chart c = new Chart();
		c.setAutoId();
		
		c.setChartModelUrl(url);
		c.setRefreshInterval(e.getRefreshInterval());
		c.setAsyncronous(true);
		
		c.setWidth(elemWidth*e.getSizeWidth()+"px");
		c.setHeight(elemHeight*e.getSizeHeight()+"px");
		c.setTitle(e.getName());
		
		return c;
	}
	
	/**
	 * Instantiates the registered chart class for the element type through its no-argument
	 * constructor, hands it the element and dashboard ids, and returns its UI; reflection failures
	 * are rethrown as FacesException, and no registered class yields null.
	 */
	private UIComponent createChart(DashboardElement e)
	{
		ChartRegistry chartRegistry = ChartRegistry.getInstance();
		Class chartClass = chartRegistry.getChartClass(e.getElementType());
		if (chartClass == null || chartClass.isAssignableFrom(DashboardChart.class)) return null;
		
		try
		{
			DashboardChart dashboardChart = (DashboardChart)chartClass.newInstance();
			dashboardChart.setDashboardElementId(e.getElementID());
			dashboardChart.setDashboardId(e.getDashboard().getID());
		
			return dashboardChart.getChartUI();
		}
		catch (InstantiationException ex)
		{
			throw new FacesException(ex);
		}
		catch (IllegalAccessException ex)
		{
			throw new FacesException(ex);
		}
	}

	public Div getDashboardContainer()
	{
		return dashboardContainer;
	}

	/**
	 * Builds the dashboard only into an empty container, so a container that already has children
	 * is kept as is.
	 */
	public void setDashboardContainer(Div dashboardContainer)
	{
		this.dashboardContainer = dashboardContainer;
		if (dashboardContainer != null && dashboardContainer.getChildCount() == 0)
		{
			createDashboardUI();
		}
	}
	
	/**
	 * Returns a message only for the two empty cases; a dashboard with elements gets an empty
	 * title.
	 */
	public String getDashboardTitle()
	{
		Dashboard d = getDashboard();
		if (d == null)
		{
			return KCFacesUtils.i18n("dashboard.label.noDashboard");
		}
		else if (d.getDashboardElementList().size() == 0)
		{
			return KCFacesUtils.i18n("dashboard.label.noDashboardElement");
		}
		
		return "";
	}
	
	public Collection<SelectItem> getDashboards()
	{
		if (dashboards != null) return dashboards;
		dashboards = new LinkedList<SelectItem>();
		
		UserRow sessionUser = KCFacesUtils.getSessionUserRow();
		DataRowArray dra = DashboardTable.getInstance().getRows(sessionUser);
		DashboardRow drow;
		for (int i = 0; i < dra.size(); i ++ )
		{
			drow = (DashboardRow)dra.elementAt(i);
			// Only the user's own and public dashboards are listed; own ones get a "* " prefix and
			// public ones a " (P)" suffix, so an own public dashboard named Sales shows as "*
			// Sales (P)".
			if (drow.getUserID() == sessionUser.getID() || drow.isPublic())
			dashboards.add(new SelectItem(drow.getID(), (drow.getUserID() == sessionUser.getID() ? "* " : "")+drow.getName()+(drow.isPublic()?" (P)":""), null));
		}
		
		return dashboards;
	}

	public Select getDashboardsSelect()
	{
		return dashboardsSelect;
	}

	public void setDashboardsSelect(Select dashboardsSelect)
	{
		this.dashboardsSelect = dashboardsSelect;
	}
	
	/**
	 * Only the dashboard's owner may edit it.
	 */
	public boolean isAllowEdit()
	{
		UserRow sessionUser = KCFacesUtils.getSessionUserRow();
		return (getDashboard() != null && getDashboard().getDashboardRow().getUserID() == sessionUser.getID());
	}
}
