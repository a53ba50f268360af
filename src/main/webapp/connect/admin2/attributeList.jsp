<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	AttributeListPage pc = (AttributeListPage) nav.getThisPageClass(AttributeListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Customer attributes</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Data type") %></th><th><%= sortLink(pc, 2, "Bounded") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Attribute o = (Attribute) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "attributeDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getDataTypeName()) %></td><td><%= flag(o.isBounded()) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("attributeDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
