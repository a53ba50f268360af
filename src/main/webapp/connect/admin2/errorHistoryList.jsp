<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.soltedex.connect.gui.reporter.ReportDate" %><%!
	static final int[] SEVERITIES = { 10, 20, 30, 40 };
	static final String[] SEVERITY_NAMES = { "Critical", "Alert", "Warning", "Diagnostic" };
	static final int[] TIMES = { ReportDate.TODAY, ReportDate.YESTERDAY, ReportDate.LAST_3_DAYS, ReportDate.LAST_7_DAYS, ReportDate.LAST_30_DAYS, ReportDate.THIS_MONTH, ReportDate.THIS_YEAR };
	static final String[] TIME_NAMES = { "Today", "Yesterday", "Last 3 days", "Last 7 days", "Last 30 days", "This month", "This year" };
%><%
	ErrorHistoryListPage pc = (ErrorHistoryListPage) nav.getThisPageClass(ErrorHistoryListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Error history</h1>
<p>Time <select name="<%= ErrorHistoryListPage.P_TIME %>"><% for (int t = 0; t < TIMES.length; t++) { %><option value="<%= TIMES[t] %>"<%= pc.getTimeSelect() == TIMES[t] ? " selected" : "" %>><%= TIME_NAMES[t] %></option><% } %></select>
<% for (int s = 0; s < SEVERITIES.length; s++) { %><input type="checkbox" name="<%= ErrorHistoryListPage.P_SEVERITY %>" value="<%= SEVERITIES[s] %>"<%= pc.isSeverityChecked(SEVERITIES[s]) ? " checked" : "" %>> <%= SEVERITY_NAMES[s] %> <% } %>
<%= button("Show", new UIEvent().fireEvent("null")) %></p>
<table class="list">
<tr><th><%= sortLink(pc, ErrorHistoryListPage.ERROR_TIME, "Time") %></th><th><%= sortLink(pc, ErrorHistoryListPage.ERROR_ID, "Error") %></th><th><%= sortLink(pc, ErrorHistoryListPage.ERROR_NODEID, "Node") %></th><th><%= sortLink(pc, ErrorHistoryListPage.ERROR_VMID, "VM") %></th><th><%= sortLink(pc, ErrorHistoryListPage.ERROR_NAME, "Name") %></th><th><%= sortLink(pc, ErrorHistoryListPage.ERROR_SEVERITY, "Severity") %></th><th><%= sortLink(pc, ErrorHistoryListPage.ERROR_MESSAGE, "Message") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { ErrorHistory o = (ErrorHistory) pc.getList().elementAt(i); %>
<tr><td><%= h(BaseJspPage.formatDate(o.getErrorDate())) %></td><td><%= o.getErrorID() %></td><td><%= h(o.getNodeName()) %></td><td><%= o.getVmID() %></td><td><%= link(o.getName(), select(i, "errorHistoryDetails.jsp")) %></td><td><%= h(o.getSeverityTag()) %></td><td><%= h(o.getMessage()) %></td></tr>
<% } %>
</table>
<%@ include file="../common/bottom.jspf" %>
