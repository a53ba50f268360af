<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.sysrep.*, com.soltedex.connect.common.bl.sysreport.*" %><%@ include file="../common/view.jspf" %><%
	SysReportDetailsPage pc = (SysReportDetailsPage) nav.getThisPageClass(SysReportDetailsPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>System report <%= h(pc.getName()) %></h1>
<table class="form"><tr><td>Name</td><td><input type="text" size="50" <%= pc.getHtmlName() %>></td></tr></table>
<table class="list">
<tr><th></th><th>Measurement</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SysReportDisplayColumn c = (SysReportDisplayColumn) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" name="measurement" value="<%= c.getID() %>"<%= pc.isSelected(c.getID()) ? " checked" : "" %>></td><td><%= h(c.getName()) %></td></tr>
<% } %>
</table>
<p><%= button("Delete the chosen", new DeleteAndGoEvent().fireEvent(SysReportDetailsPage.DELETE_SELECTED_COLUMNS, PageNames.J_SYS_REPORT_DETAILS)) %> <%= button("Delete the report", new DeleteAndGoEvent().fireEvent(SysReportDetailsPage.DELETE_REPORT, PageNames.J_SYSREPORTS_LIST)) %></p>
<p><%= button("OK", save(PageNames.J_SYSREPORTS_LIST)) %> <%= button("Cancel", go(PageNames.J_SYSREPORTS_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
