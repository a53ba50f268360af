<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.sysrep.*, com.soltedex.connect.common.bl.sysreport.*" %><%@ include file="../common/view.jspf" %><%
	EditSysReportPage pc = (EditSysReportPage) nav.getThisPageClass(EditSysReportPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>System report</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="50" name="<%= EditSysReportPage.P_REPORT_NAME %>" value="<%= h(((ReportNavigator) nav).getSysReport().getName()) %>"></td></tr>
<tr><td>Column name</td><td><input type="text" size="50" <%= pc.getHtmlName().length() > 0 ? pc.getHtmlName() : "name=\"name\"" %>></td></tr>
<tr><td>Shown as</td><td><select name="<%= EditSysReportPage.P_DISPLAY_TYPE %>"><%= pc.getDisplayList().getHTML() %></select></td></tr>
<tr><td>By machine</td><td><input type="checkbox" name="<%= EditSysReportPage.P_SPLICE_TYPE %>" value="1" <%= pc.getSpliceChecked() %>></td></tr>
<tr><td>Enabled</td><td><input type="checkbox" name="<%= EditSysReportPage.P_ENABLED %>" <%= pc.getHtmlEnabled() %>></td></tr>
</table>
<h3>Measurements</h3>
<%= pc.getMeasurementTree() %>
<p><%= button("OK", save(PageNames.J_SYSREPORTS_LIST)) %> <%= button("Cancel", go(PageNames.J_SYSREPORTS_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
