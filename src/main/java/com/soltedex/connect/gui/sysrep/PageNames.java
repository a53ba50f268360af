/*
 * Holds the file names of the system-report JSP pages; ReportNavigator uses the report list page
 * as its default.
 */
package com.soltedex.connect.gui.sysrep;

public interface PageNames {
	
	public static final String J_SYSREPORTS_LIST = 	"sysreportList.jsp";
  public static final String J_SYS_MEASUREMENT_LIST = "sysMeasurementList.jsp";
  public static final String J_EDIT_SYS_REPORT = "editSysReport.jsp";
  public static final String J_SYS_REPORT_DETAILS = "sysReportDetails.jsp";
}
