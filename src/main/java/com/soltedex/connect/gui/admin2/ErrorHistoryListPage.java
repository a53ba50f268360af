/*
 * Lists error history entries within a time window, filtered to the chosen severities. The window
 * comes from a ReportDate built on the time selection. The time and severity selections are read
 * from the request, falling back to the values last stored on ErrorHistory. The constructor and
 * processEvent both load the window and keep only the checked severities. processEvent also stores
 * the current selections on ErrorHistory, so later page instances without these parameters reuse
 * them.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.admin.ErrorHistory;
import com.soltedex.connect.common.bl.admin.ErrorHistoryList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class ErrorHistoryListPage extends ListPage
{
	/**
	 * Column numbers handed to CompareErrors when sorting.
	 */
	public final static int ERROR_TIME = 0;
	public final static int ERROR_ID = 1;
	public final static int ERROR_NODEID = 2;
	public final static int ERROR_VMID = 3;
	public final static int ERROR_NAME = 4;
	public final static int ERROR_SEVERITY = 5;
	public final static int ERROR_MESSAGE = 6;
	public final static String P_SEVERITY = "Severity";
	public final static String P_TIME = "Time";
	
	private long[] sevList;
	
	private int numOfPages = 0;

    ErrorHistoryList list;
    ErrorHistory     errorHistory = null;

	public ErrorHistoryListPage(AdminNavigator nav,HttpServletRequest request) {
		super(nav, request);
    ReportDate rd = new ReportDate(getTimeSelect(), null, null);

		list = new ErrorHistoryList(rd.from(), rd.to());
		if (list != null)
				Debug.RP.println("ErrorHistoryListPage: items in initial list="+list.size());
			else
				Debug.RP.println("ErrorHistoryListPage: null initial list.");
		setList(getCheckedList(list));
			if (list != null)
				Debug.RP.println("ErrorHistoryListPage: items in checked list="+getList().size());
			else
				Debug.RP.println("ErrorHistoryListPage: null checked list.");
		// The size tested is the unfiltered list's, and the selected entry is not looked up in
		// either list; only its type is checked.
		if (list != null && list.size()>0){
			BaseBusinessObject bobj = nav.getSelectedObject();
			if(bobj instanceof ErrorHistory){
				errorHistory = (ErrorHistory)bobj;
				this.setObject(errorHistory);
			}
        }

	}
	
	public ErrorHistoryList getCheckedList(ErrorHistoryList list) 
	{
		ErrorHistoryList newList = new ErrorHistoryList();
		ErrorHistory errHistory = null;
		// Example: with the severity list {1, 3}, entries of severity 3 are kept and those of
		// severity 2 dropped; kept entries stay in their loaded order.
		for (int i = 0; i < list.size(); i++) 
		{
			errHistory = (ErrorHistory)list.elementAt(i);
			if (isSeverityChecked(errHistory.getSeverity()))
				newList.addObjectToList(errHistory);	
		}
		return newList;	
	}

	public void processEvent(UIEvent ev) {

		Debug.RP.println( "UIEvent Clicked" );

        ReportDate rd = new ReportDate(getTimeSelect(), null, null);
        Debug.RP.println("from = " + rd.from() + " to " + rd.to());
		
		list = new ErrorHistoryList(rd.from(), rd.to());
	    setList(getCheckedList(list));
       
       // Stored after the reload, so the next page built without Severity or Time parameters
       // reuses these selections.
       ErrorHistory.setSeverityList(getSeverityList());
       ErrorHistory.setTimeSelect(getTimeSelect());
   
	}

	  /**
	   * Returns today at 23:59:59 in the default time zone; milliseconds keep their current value.
	   */
	  protected Date includeToday() {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 59);
    cal.set(Calendar.SECOND, 59);
      return cal.getTime();
    }
    /**
     *	The compare strategy should change depending on which column was clicked
	 *  @param column
	 *  @return
	 */
	protected Compare getCompareObject(int column) 
  {
	  return list.new CompareErrors(column); 
	}
	
	private long[] getSeverityList()
	{
		// The request's Severity values win when present; otherwise the last stored list is used.
		long[] severityList = ErrorHistory.getSeverityList();
		if (isQueryParamExist(P_SEVERITY))
		{
			severityList = getArryLongParam(P_SEVERITY);
		}
		return severityList ;
	}

	public boolean isSeverityChecked(int severity) 
	{
		// The list is fetched again for every entry checked; an empty list filters out everything.
		long[] severityList = getSeverityList();
		
		for (int i = 0; i <severityList.length; i++)
		{
			if (severityList[i] == severity) return true;
		}
		return false;	
	}

    public int getTimeSelect()
    {
        // A Time value in the request wins when present; otherwise the stored selection is used.
        int i = ErrorHistory.getTimeSelect();
        
		if (isQueryParamExist(P_TIME))
		{
			i = getIntParam(P_TIME);
		}
        
		return i;
    }
}
