<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	GroupListPage pc = (GroupListPage) nav.getThisPageClass(GroupListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Groups</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Users") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Group o = (Group) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "groupDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= o.getCount() %></td><td><%= link("Seed list", select(i, PageNames.J_GROUP_IMPORT)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("groupDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
