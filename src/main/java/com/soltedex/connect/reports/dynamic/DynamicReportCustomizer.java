/*
 * Contract for adjusting a JasperDesign from the report parameter map and returning the design to
 * use.
 */
package com.soltedex.connect.reports.dynamic;

import java.util.Map;

import net.sf.jasperreports.engine.design.JasperDesign;

public interface DynamicReportCustomizer {
	JasperDesign customize(JasperDesign reportDesign, Map<String, Object> reportParameters);
}
