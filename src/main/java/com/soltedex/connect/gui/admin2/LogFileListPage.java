/*
 * Shows the machine log files of the navigator's current deployment, limited to those whose log
 * date falls in a from/to day range picked with month, day and year selects. The constructor
 * builds the MachineLogList and then applies the range. A "go" event reads the six date parameters
 * into the two Calendars and applies the range again, and delete events remove one file or every
 * machine's files in the range. The Calendars fromDate and toDate are shared by the select
 * renderers, the range filter and the bulk delete, so each sees the last range applied.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.MachineLog;
import com.soltedex.connect.common.bl.deploy.MachineLogList;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.html.SelectDays;
import com.soltedex.connect.gui.html.SelectMonths;
import com.soltedex.connect.gui.html.SelectYears;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * The machine log file list page, filtered by a date range
 *
 */
public class LogFileListPage extends ListPage {

  /**
   * Request parameter names for the range bounds. goProcessEvent reads them as ints and passes the
   * month straight to Calendar.set, so the month value must be zero-based.
   */
  public static final String P_FROM_MONTH = "fmon";
  public static final String P_FROM_DATE = "fdate";
  public static final String P_FROM_YEAR = "fyr";
  public static final String P_TO_MONTH = "tmon";
  public static final String P_TO_DATE = "tdate";
  public static final String P_TO_YEAR = "tyr";

  /**
   * Values of the event's first parameter that processEvent(UIEvent) dispatches on; 0 is handled
   * separately as a deployment change.
   */
  public static final int E_GO = 1;
  public static final int E_DELETEALL = 2;

  /**
   * Stays null unless building the list failed in the constructor; it then holds the localized
   * no-active-deployment message.
   */
  private String errorString = null;
  /**
   * Both bounds start at the current moment, so before any "go" event getTimeList turns them into
   * today 00:00:00.000 through today 23:59:59.000.
   */
  Calendar fromDate = Calendar.getInstance();
  Calendar toDate = Calendar.getInstance();

  public LogFileListPage(AdminNavigator nav, HttpServletRequest request) {
    super(nav, request);

    try {
      // The list must be set before getTimeList runs, because getTimeList calls getList() to
      // filter it.
      setMachineList();
      getTimeList();
    }
    catch (BusinessObjectException e) {
      errorString =
        I18n.get("admin.monitoring.logviewer.error.no.active.depl", loc);
      Debug.CE.println(e);
    }
  }

  public String getErrorString() {
    return errorString;
  }

  public String getHtmlSelectedFromMonths() {
    SelectMonths selectMonths = new SelectMonths();
    selectMonths.setSelectedValue(fromDate);
    return selectMonths.getHTML();
  }

  public String getHtmlSelectedFromDays() {
    SelectDays selectDays = new SelectDays();
    selectDays.setSelectedValue(fromDate);
    return selectDays.getHTML();
  }

  public String getHtmlSelectedFromYears() {
    SelectYears selectYears = new SelectYears(3, -2);
    selectYears.setSelectedValue(fromDate);
    return selectYears.getHTML();
  }

  public String getHtmlSelectedToMonths() {
    SelectMonths selectMonths = new SelectMonths();
    selectMonths.setSelectedValue(toDate);
    return selectMonths.getHTML();
  }

  public String getHtmlSelectedToDays() {
    SelectDays selectDays = new SelectDays();
    selectDays.setSelectedValue(toDate);
    return selectDays.getHTML();
  }

  public String getHtmlSelectedToYears() {
    SelectYears selectYears = new SelectYears(3, -2);
    selectYears.setSelectedValue(toDate);
    return selectYears.getHTML();
  }

  @Override
  public void processEvent(UIEvent ev) {

    switch (ev.getParam1AsInt()) {
      case 0:
         // Choosing a deployment only stores it in the navigator; this page's log list was already
         // built in the constructor.
         saveActiveDeploymentInNav(); 
         break;
      case E_GO:
        goProcessEvent(ev);
        break;
      case E_DELETEALL:
        deleteAllProcessEvent(ev);
        break;
      default :
        break;    
    }
  }
  
  private void saveActiveDeploymentInNav() {
	  long selectedActiveDeployment = getLongParam("activeDeployment");
	  // A zero or negative id leaves the navigator's deployment unchanged; lookup failures are
	  // printed and also leave it unchanged.
	  if (selectedActiveDeployment > 0 ) {
		  try {
			((AdminNavigator) nav).setDeploy(DeployList.getInstance().getActiveDeployment(selectedActiveDeployment ));
		  } catch (NoDeployException e) {
			e.printStackTrace();
		  } catch (NoActiveDeployException e) {
			e.printStackTrace();
		  }
	  }
  }

  public void goProcessEvent(UIEvent ev) {

    int fromMonth = getIntParam(P_FROM_MONTH);
    int fromDay = getIntParam(P_FROM_DATE);
    int fromYear = getIntParam(P_FROM_YEAR);

    int toMonth = getIntParam(P_TO_MONTH);
    int toDay = getIntParam(P_TO_DATE);
    int toYear = getIntParam(P_TO_YEAR);

    // clear() drops every field, including the time-of-day ones, before the date is set;
    // getTimeList then sets the hours so that each bound covers its whole day.
    fromDate.clear();
    fromDate.set(fromYear, fromMonth, fromDay);
    toDate.clear();
    toDate.set(toYear, toMonth, toDay);

    getTimeList();
  }

  /**
   * delete the log files of all machines within the selected date range
   *
   */
  public void deleteAllProcessEvent(UIEvent ev) {

    MachineLogList list = (MachineLogList) getList();

    String msg =
      I18n.get("admin.monitoring.logviewer.deleteConfirmation.all", loc);
    // Nothing is deleted unless the user confirms.
    if (ev.confirm(msg)) {

      // A failure on one machine raises an alert, but the loop goes on to the remaining machines
      // and list.delete() still runs afterwards.
      for (int i = 0; i < list.size(); i++) {
        try {
          MachineLog singleObj = (MachineLog) list.elementAt(i);
          singleObj.deleteLogFileList(fromDate, toDate);
        }
        catch (BusinessObjectException e) {
          msg = e.getMessage();
          ev.alertAndStay(msg);
        }
      }
      list.delete();
    }

  }
  public void getTimeList() {
    // The from bound moves to the first millisecond of its day and the to bound to 23:59:59.000 of
    // its day; for 1 to 3 March the range becomes 1 Mar 00:00:00.000 to 3 Mar 23:59:59.000.
    fromDate.set(fromDate.HOUR_OF_DAY, 00);
    fromDate.set(fromDate.MINUTE, 00);
    fromDate.set(fromDate.SECOND, 00);
    fromDate.set(fromDate.MILLISECOND, 000);

    toDate.set(toDate.HOUR_OF_DAY, 23);
    toDate.set(toDate.MINUTE, 59);
    toDate.set(toDate.SECOND, 59);
    toDate.set(toDate.MILLISECOND, 000);

    BusinessObjectList bList = getList();
    bList.filter();
    bList.filter(new timeFilter(fromDate, toDate));

  }

  /**
   * Range test handed to the list filter; a new instance is made each time the range is applied.
   */
  private class timeFilter {
    private Calendar fDate = Calendar.getInstance();
    private Calendar tDate = Calendar.getInstance();

    private timeFilter(Calendar fromCal, Calendar toCal) {
      fDate = fromCal;
      tDate = toCal;
    }

    @Override
    public boolean equals(Object obj) {

      // Casts to MachineLog, so it must only be compared with log entries; a log with no date is
      // always rejected.
      Date objectDate = ((MachineLog) obj).getLogFileDate();
      Debug.CE.println("objectDate in equal method" + objectDate);
      if (objectDate == null) {
        return false;
      } else {
        // Reads the page's fromDate and toDate, the same Calendar objects given to the
        // constructor, and accepts a date equal to either bound or strictly between them. Example:
        // with the 1 to 3 March range, a log dated 3 Mar 23:59:59.000 equals toDate and is
        // accepted, while 3 Mar 23:59:59.500 is after it and rejected.
        if ((fromDate.getTime().getTime() == objectDate.getTime())
          || (toDate.getTime().getTime() == objectDate.getTime())) {
          return true;
        } else if (
          (objectDate.after(fromDate.getTime()))
            && (objectDate.before(toDate.getTime()))) {
          return true;
        } else {
          return false;
        } //dates outside range of filter
      }
    }

  }

  /**
   * return the log file date
   *
   */
  public String getLogFileDate(MachineLog machineLog) {

    String date = null;
    date = CRMUtils.getHtmlDate(machineLog.getLogFileDate());
    return date;
  }

  public void getLogFile(MachineLog machineLog) {
    try {
      machineLog.getLogFileItself();
    }
    catch (BusinessObjectException e) {
      String msg = e.getMessage();
    }
  }

  /**
   * return the log file name
   *
   */
  public String getFileName(MachineLog machineLog) {
    return machineLog.getMachineLogFileName();
  }

  /**
   * delete the selected index object
   *
   */
  @Override
  public void processEvent(ListDeleteEvent ev) {

    // The row index comes from the event's first parameter.
    MachineLog machineLog =
      (MachineLog) getList().elementAt(ev.getParam1AsInt());
    String msg = null;
    String msg1 = null;
    if (ev.confirm(
      I18n.get(
        "admin.monitoring.logviewer.deleteConfirmation.one",
        loc))) {
      // The entry is removed from the list only after deleteLogFile returns; if it throws, the
      // error message is alerted and the list is unchanged.
      try {
        machineLog.deleteLogFile();
        getList().deleteElement(machineLog);
      }
      catch (BusinessObjectException e) {
        msg1 = e.getMessage();
        ev.alertAndStay(msg1);
      }
    }
  }
  /**
   * sets the mechine list upon getting the current active deployment
   */
  public void setMachineList() {
    MachineLogList list;
    // Without a deployment in the navigator, the list is built for id -1.
    list =
      ((AdminNavigator) nav).getDeploy()
        != null
        ? new MachineLogList(((AdminNavigator) nav).getDeploy().getID())
        : new MachineLogList(-1L);
    // This filter uses the bounds before getTimeList aligns them to whole days. The constructor's
    // next call to getTimeList applies the day-aligned range to the same list, which is also
    // stored in the navigator.
    list.filter(new timeFilter(fromDate, toDate));
    setList(list);
    ((AdminNavigator) nav).setMachineLogList(list);
  }

}
