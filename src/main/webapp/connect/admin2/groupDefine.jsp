<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	GroupDefinePage pc = (GroupDefinePage) nav.getThisPageClass(GroupDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Group</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlGroupName() %>></td></tr>
</table>
<h3>Members</h3>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "User") %></th><th><%= sortLink(pc, 1, "E-mail address") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { User u = (User) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlChecked(u) %>></td><td><%= h(u.getLogin()) %></td><td><%= h(pc.getString(u.getEmailAddress())) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok("groupList.jsp")) %> <%= button("Cancel", cancel("groupList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
