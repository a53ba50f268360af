<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	ImportPage pc = (ImportPage) nav.getThisPageClass(ImportPage.class, request);
	Group g = (Group) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Seed list of group <%= h(g.getName()) %></h1>
<table class="list">
<tr><th>Member</th><th>User</th><th>E-mail address</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { User u = (User) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlChecked(u) %> disabled></td><td><%= h(u.getLogin()) %></td><td><%= h(pc.getString(u.getEmailAddress())) %></td></tr>
<% } %>
</table>
<p><a href="../common/importCustomers.jsp?groupId=<%= g.getID() %>">Import seed list customers from a file</a></p>
<p><%= button("Groups", go(PageNames.J_ADMIN_GROUP)) %></p>
<%@ include file="../common/bottom.jspf" %>
