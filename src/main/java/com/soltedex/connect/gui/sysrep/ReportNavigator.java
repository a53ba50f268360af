package com.soltedex.connect.gui.sysrep;

import com.soltedex.connect.common.bl.sysreport.SysReport;
import com.soltedex.connect.common.bl.sysreport.SysReportColumn;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumn;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumnList;
import com.soltedex.connect.common.bl.sysreport.SysReportList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.NewNavigator;

import javax.servlet.http.HttpServletRequest;

/**
 * Per-session state for the system report pages: the report being edited, the report list, the
 * current display column and the new-report flag.
 */
public class ReportNavigator extends NewNavigator {

    private SysReport                 sysReport  = null;
    private SysReportList             sysRepList = null;
    private SysReportDisplayColumn    dColumn       = null;
    private SysReportDisplayColumnList columnList   = null;
    private SysReportColumn           column     = null;
		private boolean newReportFlag = false;
		/**
		  * Which report list to display
		  */
		private int reportToDisplay = -1;
		private boolean reload = false;

    /**
     * Gets the home page URL with a new session key
     */
    public static String getHomePage()
     {
			Debug.CE.println( "Iam here with session : " );
			return "reports.jsp?sessionKey=" + genKey();
    }

		public static String getMeasureListPage()
			{
				return "measurements.jsp?sessionKey=" + genKey();
			}

    /**
     * Gets the instance attribute of the ReportNavigator class
     *
     *@return The instance value
     */
    public static ReportNavigator getInstance(HttpServletRequest request)
     {
      return ( ReportNavigator ) getInstance( "com.soltedex.connect.gui.sysrep.ReportNavigator", request );
     }

    /**
     * Gets the sysReport attribute of the ReportNavigator object
     *
     *@return The sysReport value
     */
    public SysReport getSysReport()
     {
      return sysReport;
     }

    /**
     * Sets the sysReport attribute of the ReportNavigator object
     *
     *@param	obj	The new sysReport value
     */
    public void setSysReport(SysReport obj)
     {
      sysReport = obj;
     }

    /**
     * Gets the sysReportList attribute of the ReportNavigator object
     *
     *@return The sysReportList value
     */
    public SysReportList getSysReportList()
     {
      return sysRepList;
     }

    /**
     * Sets the sysReportList attribute of the ReportNavigator object
     *
     *@param	obj	The new sysReportList value
     */
    public void setSysReportList(SysReportList obj)
     {
      sysRepList = obj;
     }

    /**
     * Gets the dColumn attribute of the ReportNavigator object
     *
     *@return The dColumn value
     */
    public SysReportDisplayColumn getDColumn()
     {
      return dColumn;
     }

    /**
     * Sets the dColumn attribute of the ReportNavigator object
     *
     *@param	obj	The new dColumn value
     */
    public void setDColumn(SysReportDisplayColumn obj)
     {
      dColumn = obj;
     }

    /**
     * Gets the column attribute of the ReportNavigator object
     *
     *@return The column value
     */
    public SysReportColumn getColumn()
     {
      return column;
     }

    /**
     * Sets the column attribute of the ReportNavigator object
     *
     *@param	obj	The new column value
     */
    public void setColumn(SysReportColumn obj)
     {
      column = obj;
     }

    /**
     * Gets the dColumnList attribute of the ReportNavigator object
     *
     *@return The dColumnList value
     */
    public SysReportDisplayColumnList getDColumnList()
     {
      return columnList;
     }

    /**
     * Sets the dColumnList attribute of the ReportNavigator object
     *
     *@param	obj	The new dColumnList value
     */
    public void setDColumnList(SysReportDisplayColumnList obj)
     {
      columnList = obj;
     }

		/**
		  * Flag which should note if we are creating a new report.
			* The creation of a New report starts when we choose to
			* create a new report and ends when we choose to retain
			* the report name.
		  */	
		public boolean getNewReportFlag (  )
			{
				return newReportFlag;
			}
		/**
		  * Sets the newReportFlag to true when we start creation
			* of the report and changes it to false when we stop
			* creation.
		  */
		public void setNewReportFlag ( boolean reportFl )
			{
      	newReportFlag = reportFl;
      }

    public String  getDefaultPage() {
    	  return PageNames.J_SYSREPORTS_LIST;
    }

		/**
		 * Fixed navigation index for this section.
		 */
		public int currentNav (  )
			{
				return 4;
			}

		public void setReportToDisplay ( int rep )
			{
				reportToDisplay = rep;
			}
		public int getReportToDisplay (  )
			{
				return reportToDisplay;
			}
		public boolean doReload ( )
			{
				return reload;
			}
		public void setReload ( boolean reload )
			{
				this.reload = reload;
			}
}
