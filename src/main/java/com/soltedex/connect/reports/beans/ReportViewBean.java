/*
 * Holds one session's state for viewing a report: the bound ReportInfo, whether it has been
 * regenerated yet, the chosen time scale, and the save-parameters and daily-email flags.
 * getReportViewBean fetches or creates the instance kept in the HTTP session. initializeForReport
 * binds a report, refresh regenerates it through ReportsBridge, and getReportFileName then yields
 * its presentation file. The date accessors convert between Date and the Timestamp values stored
 * under startDate and endDate in the report's parameter map.
 */
package com.soltedex.connect.reports.beans;

import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.ReportDate;
import com.soltedex.connect.reports.ReportInfo;
import com.soltedex.connect.reports.ReportsBridge;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportViewBean implements Serializable {

	private ReportInfo reportInfo;

	/**
	 * Stays true from initializeForReport until the first refresh, and while it is true
	 * getReportFileName serves a blank page instead of a file.
	 */
	private boolean firstTime = true;

	private boolean reportBeingGenerated;

	/**
	 * Null means nothing has been chosen since the last reset, and the getter then reports true.
	 */
	private Boolean showCampaignFilterWindow;

	private Integer timeScale = ReportDate.TODAY;

	private boolean saveParameters;
	private boolean emailThisDaily;

	/**
	 * reset runs first so that a campaign filter choice made for an earlier report does not carry
	 * over. Both flags are then loaded from the user's stored options.
	 */
	public void initializeForReport(ReportInfo reportInfo) {
		reset();
		firstTime = true;
		this.reportInfo = reportInfo;
		saveParameters = reportInfo.getUserReportOptions().hasSavedParameters();
		emailThisDaily = reportInfo.getUserReportOptions().isEmailSet();
	}

	public boolean isReportGenerated() {
		return (reportInfo != null) ? reportInfo.isGenerated() : false;
	}

	/**
	 * Needs a bound report: while reportInfo is null, before initializeForReport or after reset,
	 * this and all four date accessors throw NullPointerException.
	 */
	public Map<String, Object> getReportParameters() {
		return reportInfo.getReportParameters();
	}



	public boolean getReportBeingGenerated() {
		return reportBeingGenerated;
	}

	/**
	 * Returns about:blank, with a trailing space, until refresh has run once. After that it also
	 * clears reportBeingGenerated.
	 */
	public String getReportFileName(HttpServletRequest request) {
		if (firstTime) {
			return "about:blank ";
		}
		reportBeingGenerated = false;
		return reportInfo.getPresentationFileName(request);
	}

	public void refresh(HttpServletRequest request) {
		ReportsBridge.getBridge(request).regenerate(reportInfo);
		firstTime = false;
	}

	public void reset() {
		reportInfo = null;
		showCampaignFilterWindow = null;
	}

	public ReportInfo getReportInfo() {
		return reportInfo;
	}

	public boolean getShowCampaignFilterWindow() {
		return (null != showCampaignFilterWindow) ? showCampaignFilterWindow : Boolean.TRUE;
	}

	public void setShowCampaignFilterWindow(boolean showCampaignFilterWindow) {
		this.showCampaignFilterWindow = showCampaignFilterWindow;
	}

	/**
	 * Creates the bean lazily under the session attribute ReportViewBean, so every request in one
	 * session gets the same instance.
	 */
	static public ReportViewBean getReportViewBean(HttpServletRequest req) {
		ReportViewBean reportViewBean = (ReportViewBean)req.getSession().getAttribute("ReportViewBean");
		if (reportViewBean == null) {
			reportViewBean = new ReportViewBean();
			req.getSession().setAttribute("ReportViewBean", reportViewBean);
		}
		return reportViewBean;
	}

	public Integer getTimeScale() {
		return timeScale;
	}
	
	public void setTimeScale(Integer timeScale) {
		this.timeScale=timeScale;
	}
	
	public boolean isCustomTimeScale() {
		return ReportDate.CUSTOM == timeScale;
	}
	
    public String getDatePattern() {
    	Locale locale = Localizer.getBrowserLocale();
    	return Localizer.getDateFormatterString(locale);
    }
    
    public String getDateTimePattern() {
    	Locale locale = Localizer.getBrowserLocale();
    	return Localizer.getDateTimeFormatterString(locale);
    }
    
    public Date getStartDate() {
    	// A value under startDate that is not a Timestamp throws ClassCastException. The value is
    	// returned as a new java.util.Date built from its millisecond time.
    	Timestamp paramDate = (Timestamp) getReportParameters().get("startDate");
		return null != paramDate ? new Date(paramDate.getTime()) : null;
	}
 
	public Date getEndDate() {
		Timestamp paramDate = (Timestamp) getReportParameters().get("endDate");
		return null != paramDate ? new Date(paramDate.getTime()) : null;
    } 		
	
    public void setStartDate(Date date) {
    	// Stores a Timestamp, or null to clear the date, so the cast in getStartDate holds.
    	getReportParameters().put("startDate", null != date ? new Timestamp(date.getTime()) : null);
	}

	public void setEndDate(Date date) {
    	getReportParameters().put("endDate", null != date ? new Timestamp(date.getTime()) : null);
    } 		

	public boolean isSaveParameters() {
		return saveParameters;
	}

	public void setSaveParameters(boolean saveParameters) {
		this.saveParameters = saveParameters;
	}

	public boolean isEmailThisDaily() {
		return emailThisDaily;
	}

	public void setEmailThisDaily(boolean emailThisDaily) {
		this.emailThisDaily = emailThisDaily;
	}
}
