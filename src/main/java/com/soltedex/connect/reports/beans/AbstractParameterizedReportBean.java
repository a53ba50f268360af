/*
 * Gives subclasses typed get and put access to the parameter map of an injected ReportViewBean.
 * setReportViewBean must be called before either helper is used.
 */
package com.soltedex.connect.reports.beans;

public abstract class AbstractParameterizedReportBean {

	protected ReportViewBean reportViewBean;

	public void setReportViewBean(ReportViewBean reportViewBean) {
		this.reportViewBean = reportViewBean;
	}
	
	@SuppressWarnings("unchecked")
	protected <T> T getParam(String paramName) {
		// The unchecked cast lets the caller's expected type decide the result type, so a stored
		// value of another type fails with ClassCastException where it is assigned.
		return (T)reportViewBean.getReportParameters().get(paramName);
	}

	protected <T> void setParam(String name, T value) {
		reportViewBean.getReportParameters().put(name, value);
	}
}
