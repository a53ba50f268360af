/*
 * Holds a report's id, name, update time and data source, all set when the object is built, plus a
 * jasper file path that is set later.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * Data bean for report information stored in DB.
 *
 */

public class ReportDbInfo {

	private long reportId;

	private String name;

	private Date updateDatetime;

	private String datasource;

	private String jasperFilePath;

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	ReportDbInfo(long reportId, String name, Date updateDatetime, String datasource) {
		this.reportId = reportId;
		this.name = name;
		this.updateDatetime = updateDatetime;
		this.datasource = datasource;
	}

	public long getReportId() {
		return reportId;
	}

	public String getName() {
		return name;
	}

	public Date getUpdateDatetime() {
		return updateDatetime;
	}

	public String getDatasource() {
		return datasource;
	}

	/**
	 * Throws IllegalStateException until setJasperFilePath has stored a non-null path, and again
	 * if null is stored afterwards.
	 */
	public String getJasperFilePath() {
		if (null == jasperFilePath) {
			throw new IllegalStateException("Uninitialized ReportDbInfo");
		}
		return jasperFilePath;
	}

	public void setJasperFilePath(String jasperFilePath) {
		this.jasperFilePath = jasperFilePath;
	}

}
