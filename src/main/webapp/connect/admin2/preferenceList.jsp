<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	PreferenceListPage pc = (PreferenceListPage) nav.getThisPageClass(PreferenceListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Customer preferences</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Data type") %></th><th><%= sortLink(pc, 2, "Bounded") %></th><th><%= sortLink(pc, 3, "Unique") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Preference o = (Preference) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "preferenceDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getDataTypeName()) %></td><td><%= flag(o.isBounded()) %></td><td><%= flag(o.isUnique()) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("preferenceDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
