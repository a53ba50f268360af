/*
 * Lists system or company quiet periods, depending on the quiet level stored in the navigator. The
 * constructor, changeQuietLevel and the select-change event all reload through refreshList. The
 * create button builds a new period for the level given in the event's second parameter and stores
 * it as the navigator's selected object. That period is added to this list after its first save.
 * The clone button copies a listed period's row into a new period appended to the list once the
 * user confirms.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.common.bl.quiet.QuietPeriodList;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCloneEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.SelectChangeEvent;

import java.text.DateFormat;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

/**
 * list page which shows company and system quiet periods list.
 *
 *
 */
public class QuietPeriodGlobalPage extends ListPage
{
	private QuietPeriodList _mSystemPeriods=null;
	
	public QuietPeriodGlobalPage(AdminNavigator nav, HttpServletRequest req)
	{
		super(nav, req);
		// With a blank stored level no list is loaded at construction.
		if (nav.getQuietLevel().trim().length()>0) {
			changeQuietLevel(nav.getQuietLevel());
		}
	}
	
	/**
	 * handles when user clicks the create button
	 * @param ev the event
	 */
	public void processEvent(ListCreateObjectEvent ev)
	{
		try
		{
			String quietLevelParam = ev.getParam2();
			QuietPeriod period = null;
			// Any level other than SYSTEM, including an empty one, creates a company period for
			// the current user's company.
			if ("SYSTEM".equalsIgnoreCase(quietLevelParam)) {
				period = new QuietPeriod(0L,quietLevelParam);
			} else {
				long companyId =this.nav.getUser().getCompanyID();
				period = new QuietPeriod(companyId,0,"COMPANY");
			}
			this.nav.setSelectedObject(period);
		    period.setListToAddAfterFirstSaveToDB(this.getList());
		}
		catch(BusinessObjectNotCreatedException e)
		{
		    Debug.kcassert(false, "couldn't create message");
		}
	}
	
	/**
	 * handles when user clicks the clone button
	 * @param ev the event
	 */
	public void processEvent(ListCloneEvent ev)
	{
		// The event index picks the period to copy from the current list.
		QuietPeriod qp =  (QuietPeriod)this.getList().elementAt(ev.getIndex());
		String msg = I18n.get("admin.messages.quiet.global.list.comppany.clone", this.loc);
		boolean confirmed = ev.confirm(msg);
		if (confirmed) {
			// create the cloned object.
			QuietPeriodRow newRow = qp.copyQuietPeriodRow(); 
			QuietPeriod newQp = new QuietPeriod(newRow);
			this.getList().addObjectToList(newQp);
		}
	}
	
	public String getHtmlTime(DateFormat df, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// Year, month and day are fixed, so only hour and minute vary; with a time-only format, 14
		// and 5 render as the formatter's form of 14:05.
		cal.set(0,0,0,hour, minute, 0);
		return df.format(cal.getTime());
	}
	
	public void changeQuietLevel(String quietLevel) {
		((AdminNavigator)nav).setQuietLevel(quietLevel);
		this.refreshList(quietLevel);
	}
	
	public void refreshList(String quietLevel)
	{
		// The field holds whichever list was loaded: the no-argument list for SYSTEM and the
		// user's company list for any other level.
		if (quietLevel.equalsIgnoreCase("SYSTEM")) {
			this._mSystemPeriods = new QuietPeriodList();	
		} else {
			this._mSystemPeriods = new QuietPeriodList(((AdminNavigator)nav).getUser().getCompanyID());
		}
		this.setList(this._mSystemPeriods);
	}

	/**
	 * Reloads using the level already stored in the navigator, not a value from the event.
	 */
	public void processEvent(SelectChangeEvent ev)
	{
		refreshList(((AdminNavigator)nav).getQuietLevel());
	}
}
