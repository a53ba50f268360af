<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	DepartmentListPage pc = (DepartmentListPage) nav.getThisPageClass(DepartmentListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Departments</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th>Users</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Department o = (Department) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "departmentDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= o.getUserCount() %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("departmentDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
