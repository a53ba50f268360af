<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.sysrep.*, com.soltedex.connect.common.bl.sysreport.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.soltedex.connect.gui.reporter.ReportDate" %><%
	SysReportListPage pc = (SysReportListPage) nav.getThisPageClass(SysReportListPage.class, request);
	ReportNavigator rnav = (ReportNavigator) nav;
	if (rnav.getReportToDisplay() >= 0)
	{
		// a report asked for by the real time monitor
		rnav.setReportToDisplay(-1);
	}
	HtmlSelect reports = pc.getReportList();
	reports.setSelectedValue(request.getParameter(SysReportListPage.P_REPORT) != null ? request.getParameter(SysReportListPage.P_REPORT) : "0");
	String show = new UIEvent().fireEvent("null", "null");
%><%!
	static final int[] TIMES = { ReportDate.TODAY, ReportDate.YESTERDAY, ReportDate.LAST_3_DAYS, ReportDate.LAST_7_DAYS, ReportDate.LAST_30_DAYS };
	static final String[] TIME_NAMES = { "Today", "Yesterday", "Last 3 days", "Last 7 days", "Last 30 days" };
%><%@ include file="../common/top.jspf" %>
<h1>System reports</h1>
<p>Report <select name="<%= SysReportListPage.P_REPORT %>" onchange="<%= show %>"><%= reports.getHTML() %></select>
Time <select name="<%= SysReportListPage.P_DATE %>" onchange="<%= show %>"><% for (int t = 0; t < TIMES.length; t++) { %><option value="<%= TIMES[t] %>"<%= pc.getTimeSelect() == TIMES[t] ? " selected" : "" %>><%= TIME_NAMES[t] %></option><% } %></select>
by <select name="<%= SysReportListPage.P_INTERVAL %>" onchange="<%= show %>"><option value="<%= SysReportListPage.TIME_INTERVAL_TYPE_HOUR %>">hour</option><option value="<%= SysReportListPage.TIME_INTERVAL_TYPE_DAY %>"<%= pc.getIntervalSelect() == SysReportListPage.TIME_INTERVAL_TYPE_DAY ? " selected" : "" %>>day</option></select>
<%= button("Show", show) %> <%= button("Measurements", select(1, PageNames.J_SYSREPORTS_LIST)) %></p>
<% if (pc.isMeasurementVisible()) { %>
<div><%= pc.getMeasurementHtml(rnav.getSysReport()) %>
<p><%= button("Apply", new UIEvent().fireEvent("null", SysReportListPage.P_UPDATE)) %> <%= button("Default", new UIEvent().fireEvent("null", SysReportListPage.P_DEFAULT)) %> <%= button("Cancel", new UIEvent().fireEvent("null", SysReportListPage.P_CANCEL)) %></p></div>
<% } %>
<% if (reports.getSize() == 0) { %><p>There are no system reports.</p><% } else { %><table class="list"><%= pc.getHTMLTable() %></table><% } %>
<p><%= button("New report", create(PageNames.J_EDIT_SYS_REPORT)) %> <%= button("Change the report", select(SysReportListPage.EDIT_REPORT, PageNames.J_EDIT_SYS_REPORT)) %></p>
<%@ include file="../common/bottom.jspf" %>
