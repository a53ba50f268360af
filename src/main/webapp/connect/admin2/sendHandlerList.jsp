<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SendHandlerListPage pc = (SendHandlerListPage) nav.getThisPageClass(SendHandlerListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Send handlers</h1>
<table class="list">
<tr><th>Name</th><th>Class</th><th>Jar files</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SendHandler o = (SendHandler) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "sendHandlerDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getSendHandlerRow().getClassName()) %></td><td><%= h(o.getSendHandlerRow().getJarName()) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("sendHandlerDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
