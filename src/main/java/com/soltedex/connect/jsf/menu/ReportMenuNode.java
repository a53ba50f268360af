/*
 * A leaf node fixed to the reports view page, with the filter window URL as its windows URL. On
 * navigation it resolves the "ReportViewAction" variable and hands it this node's report type.
 */
package com.soltedex.connect.jsf.menu;

import com.soltedex.connect.reports.ReportRegistry;
import com.soltedex.connect.reports.ReportViewAction;

import ecruiser.util.FacesUtils;

/**
 * 
 *  Menu node which is an adapter for reports.
 * 
 */
public class ReportMenuNode extends LeafMenuNode {
    
    private static final String REPORTS_VIEW_PAGE = "/connect/reports/reports_view.xhtml";

    /**
     * The report type handed to the view action each time this node is navigated to.
     */
    private ReportRegistry.ReportType report;

    public ReportMenuNode(String text, ReportRegistry.ReportType report, 
        String filterWindowUrl) {
        super(text, REPORTS_VIEW_PAGE, filterWindowUrl);
        this.report = report;
    }

    public void onNavigate() {
        ReportViewAction reportViewAction = (ReportViewAction)FacesUtils
                .resolveVariable("ReportViewAction");
        reportViewAction.setCurrentReport(report);
    }
}
