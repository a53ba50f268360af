<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.soltedex.connect.common.db.*" %><%
	WirelessDomainImportPage pc = (WirelessDomainImportPage) nav.getThisPageClass(WirelessDomainImportPage.class, request);
	DataRowArray imported = pc.getImportedDomainList();
%><%@ include file="../common/top.jspf" %>
<h1>Import wireless domains</h1>
<table class="form">
<tr><td>URL of the XML file</td><td><input type="text" size="60" <%= pc.getHtmlContent() %>></td></tr>
</table>
<p><%= button("Import", ok("wirelessDomainImport.jsp")) %> <%= button("Done", cancel("wirelessDomainList.jsp")) %></p>
<% if (imported.size() > 0) { %>
<h3>Imported</h3>
<ul>
<% for (int i = 0; i < imported.size(); i++) { %><li><%= h(((EmailClient) imported.elementAt(i)).getName()) %></li><% } %>
</ul>
<% } %>
<%@ include file="../common/bottom.jspf" %>
