package com.soltedex.connect.reports;

import com.soltedex.connect.common.db.ReportDbInfo;
import com.soltedex.connect.reports.dynamic.DynamicReportCustomizer;
import com.soltedex.connect.reports.filter.ResultSetFilter;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * One report registered in a reports bridge: the report, the parameters it is rendered with, and
 * the state of its rendering. Its rendered HTML page, and the images that come with it, are kept
 * in a folder of the report cache named by the identifier, which is also the folder part of the
 * urls that ReportViewServlet serves them at.
 */
public class ReportInfo implements Serializable
{
	/**
	 * The parameter that holds the id of the user the report is rendered for. Its value must be a
	 * Long.
	 */
	private static final String IMPERSONATE_USER_ID = "com.solritra.connect.reports.IMPERSONATE_USER_ID";

	private String identifier;
	private long reportId;
	private String compiledReportFileName;
	private String dataSourceName;
	private Map<String, Object> reportParameters;
	/**
	 * Not serialized. After deserialization it is read again from the database on first use.
	 */
	private transient UserReportOptions userReportOptions;
	private DynamicReportCustomizer dynamicReportCustomizer;
	private ResultSetFilter filter;
	private boolean generated;
	private boolean ignorePagination;
	private String jasperPrintFileName;

	/**
	 * The parameters the user saved for this report fill in those not given.
	 *
	 * @param identifier the identifier, unique in the bridge
	 * @param reportDetails the report, written to the report cache
	 * @param reportParameters the parameters, with the id of the user the report is rendered for;
	 *            the map is kept, not copied
	 */
	public ReportInfo(String identifier, ReportDbInfo reportDetails, Map<String, Object> reportParameters)
	{
		this.identifier = identifier;
		this.reportId = reportDetails.getReportId();
		this.compiledReportFileName = reportDetails.getJasperFilePath();
		this.dataSourceName = reportDetails.getDatasource();
		this.reportParameters = reportParameters;
		// reportId and reportParameters must be set before this loop, since getUserReportOptions
		// reads both. Saved values fill only missing keys, so a given value wins, even null. The
		// caller's map is changed.
		for (Map.Entry<String, Object> saved : getUserReportOptions().getSavedParameters().entrySet())
		{
			if (!reportParameters.containsKey(saved.getKey()))
			{
				reportParameters.put(saved.getKey(), saved.getValue());
			}
		}
	}

	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * @return the name of the folder of the rendered report, the identifier
	 */
	public String getFolderName()
	{
		// Same as the identifier, so an identifier must be usable both as a folder name and as a
		// url part.
		return identifier;
	}

	/**
	 * @return the absolute path of the compiled report
	 */
	public String getCompiledReportFileName()
	{
		return compiledReportFileName;
	}

	/**
	 * @return the JNDI name of the data source the report reads, or null for the application's
	 *         database
	 */
	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public Map<String, Object> getReportParameters()
	{
		return reportParameters;
	}

	/**
	 * @return the options of the report for the user it is rendered for, read from the database
	 *         on first use
	 */
	public UserReportOptions getUserReportOptions()
	{
		if (null == userReportOptions)
		{
			// The map must hold this key, or the unboxing below fails.
			Long userId = (Long) reportParameters.get(IMPERSONATE_USER_ID);
			userReportOptions = new UserReportOptions(reportId, userId.longValue()).fetchFromDb();
		}
		return userReportOptions;
	}

	/**
	 * @return the customizer that changes the design before each rendering, or null
	 */
	public DynamicReportCustomizer getDynamicReportCustomizer()
	{
		return dynamicReportCustomizer;
	}

	public void setDynamicReportCustomizer(DynamicReportCustomizer dynamicReportCustomizer)
	{
		this.dynamicReportCustomizer = dynamicReportCustomizer;
	}

	/**
	 * @return the filter of the rows of the report's SQL file, or null when the report runs its
	 *         own query
	 */
	public ResultSetFilter getFilter()
	{
		return filter;
	}

	public void setFilter(ResultSetFilter filter)
	{
		this.filter = filter;
	}

	public boolean isGenerated()
	{
		return generated;
	}

	public void setGenerated(boolean generated)
	{
		this.generated = generated;
	}

	public boolean isIgnorePagination()
	{
		return ignorePagination;
	}

	public void setIgnorePagination(boolean ignorePagination)
	{
		this.ignorePagination = ignorePagination;
	}

	/**
	 * @return the file the filled report is saved to, null until the report is first filled
	 */
	public String getJasperPrintFileName()
	{
		return jasperPrintFileName;
	}

	public void setJasperPrintFileName(String jasperPrintFileName)
	{
		this.jasperPrintFileName = jasperPrintFileName;
	}

	/**
	 * @return the HTML page of the rendered report, in the report's own folder (made if needed)
	 */
	public File getReportFile()
	{
		// Making the folder is a side effect of this getter, so getPresentationFileName creates it
		// too.
		File folder = new File(ReportRegistry.getReportCacheRoot(), getFolderName());
		folder.mkdirs();
		return new File(folder, "report.html");
	}

	/**
	 * @param request the current request
	 * @return the url of the rendered HTML page, served by ReportViewServlet
	 */
	public String getPresentationFileName(HttpServletRequest request)
	{
		// E.g. context path "/app" and folder "r1" give "/app" + SERVLET_MAPPING +
		// "/r1/report.html".
		return request.getContextPath() + ReportViewServlet.SERVLET_MAPPING + "/" + getFolderName() + "/" + getReportFile().getName();
	}
}
