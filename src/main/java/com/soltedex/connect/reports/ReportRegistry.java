package com.soltedex.connect.reports;

import com.soltedex.connect.common.db.ReportDbInfo;
import com.soltedex.connect.common.db.ReportRow;
import com.soltedex.connect.common.db.ReportTable;
import com.soltedex.connect.common.db.UserRow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;

/**
 * The reports known to the application. A report is a row of the report table (REPORT_MASTER)
 * whose content is the report design (jrxml). Before a report is rendered, its design is written
 * to the report cache, in a folder of its own, where it is compiled and where the files it
 * refers to are looked for; the design is written again when the row was updated since.
 */
public class ReportRegistry
{
	/**
	 * The built-in reports of the menu, each known by the report name of its constant.
	 */
	public static enum ReportType
	{
		CampaignSummary,
		CampaignCountsDetail,
		CampaignBounces,
		CampaignOpens,
		CampaignClicks,
		CampaignCustomers,
		TargetedLink
	}

	/**
	 * A report that the customer added to the report table to be shown in the menus.
	 */
	public static class CustomerDefinedReport
	{
		private String reportTitle;

		CustomerDefinedReport(String reportTitle)
		{
			this.reportTitle = reportTitle;
		}

		/**
		 * @return the report name, which also names it to getReportUrl
		 */
		public String getReportTitle()
		{
			return reportTitle;
		}
	}

	/**
	 * @return the folder under which the reports and their renderings are written
	 */
	public static String getReportCacheRoot()
	{
		// The cache lives under the JVM temp folder. A cleared folder is rebuilt, because
		// writeToCache writes any missing design again.
		File root = new File(System.getProperty("java.io.tmpdir"), "connect-reports");
		root.mkdirs();
		return root.getAbsolutePath();
	}

	/**
	 * @param request the current request
	 * @param user the user, whose company's menu reports are listed
	 * @return the reports shown in the menus of the user's company, in menu order
	 */
	public static List<CustomerDefinedReport> getCustomerDefinedReports(HttpServletRequest request, UserRow user)
	{
		List<CustomerDefinedReport> reports = new ArrayList<CustomerDefinedReport>();
		for (ReportRow row : ReportTable.getInstance().getAllReportsForDisplay(user))
		{
			// Only the name is kept; getReportUrl looks the report up by it.
			reports.add(new CustomerDefinedReport(row.getName()));
		}
		return reports;
	}

	/**
	 * Registers the report, with no parameters, in the session's reports bridge.
	 *
	 * @param request the current request
	 * @param reportName the report name, in the company of the user
	 * @param userId the user the report is rendered for
	 * @return the url the rendered report is shown at
	 */
	public static String getReportUrl(HttpServletRequest request, String reportName, long userId)
	{
		// Each call registers a new entry. The map must be mutable, since ReportInfo adds the
		// saved parameters to it.
		ReportInfo reportInfo = ReportsBridge.getBridge(request).addReportInfo(reportName, new HashMap<String, Object>(), userId);
		return reportInfo.getPresentationFileName(request);
	}

	/**
	 * @param reportName the report name, in any letter case
	 * @param userId the user, in whose company the report is looked for
	 * @return the report, written to the report cache
	 * @throws IllegalArgumentException if the company has no report of that name
	 */
	public static ReportDbInfo getReportDetails(String reportName, Long userId)
	{
		ReportDbInfo details = ReportTable.getInstance().getReportDbInfo(reportName, userId);
		if (null == details)
		{
			throw new IllegalArgumentException("No report \"" + reportName + "\" for user " + userId);
		}
		return writeToCache(details);
	}

	/**
	 * @param reportId the report id
	 * @return the report, written to the report cache
	 * @throws IllegalArgumentException if there is no report of that id
	 */
	public static ReportDbInfo getReportDetails(long reportId)
	{
		ReportDbInfo details = ReportTable.getInstance().getReportDbInfo(reportId);
		if (null == details)
		{
			throw new IllegalArgumentException("No report with id " + reportId);
		}
		return writeToCache(details);
	}

	/**
	 * Writes the design to id/name.jrxml under the report cache root unless the file there is at least as
	 * recent as the row, and sets the compiled file path (name.jasper beside it, compiled when the
	 * report is first rendered). A compiled file older than the design written is removed.
	 */
	private static synchronized ReportDbInfo writeToCache(ReportDbInfo details)
	{
		// The method is synchronized so that concurrent renderings don't write the same design at
		// once. Folders are named by report id, so reports whose names clean to the same string
		// don't collide.
		File folder = new File(getReportCacheRoot(), String.valueOf(details.getReportId()));
		// Characters other than letters, digits, _ and - become _, e.g. "Q1 Sales/EU" gives
		// "Q1_Sales_EU".
		String baseName = details.getName().replaceAll("[^A-Za-z0-9_-]", "_");
		File jrxml = new File(folder, baseName + ".jrxml");
		File jasper = new File(folder, baseName + ".jasper");
		// A null update time never counts as outdated, so an existing file is then kept. A missing
		// file is caught by the exists check below.
		boolean outdated = null != details.getUpdateDatetime() && jrxml.lastModified() < details.getUpdateDatetime().getTime();
		if (!jrxml.exists() || outdated)
		{
			// The design is read from the table row with the same id.
			ReportRow row = (ReportRow) ReportTable.getInstance().getRow(details.getReportId());
			try
			{
				FileUtils.writeStringToFile(jrxml, row.getContent(), "UTF-8");
			}
			catch (IOException e)
			{
				throw new RuntimeException("Cannot write report " + details.getName() + " to " + jrxml, e);
			}
			// The old compiled file is removed so that the new design is compiled again on first
			// rendering. Deleting a missing file does nothing.
			jasper.delete();
		}
		// The path is set even when nothing was written, because the compiled file is made later,
		// on rendering.
		details.setJasperFilePath(jasper.getAbsolutePath());
		return details;
	}
}
