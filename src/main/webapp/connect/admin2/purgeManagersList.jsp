<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	PurgeManagersListPage pc = (PurgeManagersListPage) nav.getThisPageClass(PurgeManagersListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Purge managers</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th>Procedure</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { PurgeSchedule o = (PurgeSchedule) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, PageNames.J_PURGE_MANAGER_EDIT)) %></td><td><%= h(o.getStoredProcedureName()) %></td></tr>
<% } %>
</table>
<%@ include file="../common/bottom.jspf" %>
