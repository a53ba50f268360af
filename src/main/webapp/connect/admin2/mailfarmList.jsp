<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	MailFarmListPage pc = (MailFarmListPage) nav.getThisPageClass(MailFarmListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Mail farms</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Servers") %></th><th><%= sortLink(pc, 2, "TLS") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { MailFarm o = (MailFarm) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "mailfarmDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getDisplayServerList()) %></td><td><%= flag(o.isTLSCapable()) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("mailfarmDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
