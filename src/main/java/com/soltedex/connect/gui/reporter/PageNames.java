package com.soltedex.connect.gui.reporter;

/**
 * Defines the different report names
 */
public class PageNames
{
  /** Seems to be the Report Summary page */
  public static final String J_REPORTS_MAIN = "reportsMain.jsp";
  /** Seems to be the campaign reports summary page */
  public static final String J_CAMPAIGN_REPORTS = "reports.jsp";
  /** Seems to be the activity report page */
  public static final String J_ACTIVITY_REPORT = "activityReport.jsp";
  /** Seems to be the heatmap report page */
  public static final String J_HEATMAP_REPORT = "heatmapReport.jsp";
  
}
