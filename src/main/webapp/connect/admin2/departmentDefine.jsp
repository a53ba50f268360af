<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	DepartmentDefinePage pc = (DepartmentDefinePage) nav.getThisPageClass(DepartmentDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Department</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlDepartmentName() %>></td></tr>
<tr><td>Security profile</td><td><select name="<%= DepartmentDefinePage.P_SELECT %>"><%= pc.getHtmlSecurityProfile() %></select></td></tr>
</table>
<p><%= button("OK", ok("departmentList.jsp")) %> <%= button("Cancel", cancel("departmentList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
