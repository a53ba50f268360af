<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	UserDefineDepartmentListPage pc = (UserDefineDepartmentListPage) nav.getThisPageClass(UserDefineDepartmentListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Departments of user <%= h(((User) pc.getObject()).getLogin()) %></h1>
<table class="list">
<tr><th></th><th>Department</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Department o = (Department) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlSelected(o.getID()) %>></td><td><%= h(o.getName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok("userDefine.jsp")) %> <%= button("Cancel", cancel("userDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
