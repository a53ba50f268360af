<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.soltedex.connect.common.bl.deploy.*" %><%
	LogFileListPage pc = (LogFileListPage) nav.getThisPageClass(LogFileListPage.class, request);
	if (event != null && event.getClass() == UIEvent.class && event.getParam1AsInt() == 0)
	{
		// another deployment was chosen: its machines' log files
		pc.setMachineList();
		pc.getTimeList();
	}
	Deployment shown = ((AdminNavigator) nav).getDeploy();
%><%@ include file="../common/top.jspf" %>
<h1>Log files</h1>
<% if (pc.getErrorString() != null) { %><p class="error"><%= h(pc.getErrorString()) %></p><% } %>
<p>Deployment <select name="activeDeployment" onchange="<%= new UIEvent().fireEvent(0) %>"><option value="0"></option>
<% for (Deployment d : DeployList.getInstance().getActiveDeployments()) { %><option value="<%= d.getID() %>"<%= shown != null && shown.getID() == d.getID() ? " selected" : "" %>><%= h(d.getName()) %></option><% } %></select></p>
<p>From <select name="<%= LogFileListPage.P_FROM_MONTH %>"><%= pc.getHtmlSelectedFromMonths() %></select><select name="<%= LogFileListPage.P_FROM_DATE %>"><%= pc.getHtmlSelectedFromDays() %></select><select name="<%= LogFileListPage.P_FROM_YEAR %>"><%= pc.getHtmlSelectedFromYears() %></select>
to <select name="<%= LogFileListPage.P_TO_MONTH %>"><%= pc.getHtmlSelectedToMonths() %></select><select name="<%= LogFileListPage.P_TO_DATE %>"><%= pc.getHtmlSelectedToDays() %></select><select name="<%= LogFileListPage.P_TO_YEAR %>"><%= pc.getHtmlSelectedToYears() %></select>
<%= button("Show", new UIEvent().fireEvent(LogFileListPage.E_GO)) %></p>
<table class="list">
<tr><th>Machine</th><th>Log file</th><th>Date</th><th></th></tr>
<% for (int i = 0; pc.getList() != null && i < pc.getList().size(); i++) { MachineLog o = (MachineLog) pc.getList().elementAt(i); %>
<tr><td><%= h(o.getMachineName()) %></td><td><%= h(pc.getFileName(o)) %></td><td><%= h(pc.getLogFileDate(o)) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("Delete all shown", new UIEvent().fireEvent(LogFileListPage.E_DELETEALL)) %></p>
<%@ include file="../common/bottom.jspf" %>
