<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	WirelessDomainListPage pc = (WirelessDomainListPage) nav.getThisPageClass(WirelessDomainListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Wireless domains</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { EmailClient o = (EmailClient) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "wirelessDomainDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("wirelessDomainDefine.jsp")) %> <%= button("Import", go("wirelessDomainImport.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
