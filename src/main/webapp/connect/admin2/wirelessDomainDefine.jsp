<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	WirelessDomainDefinePage pc = (WirelessDomainDefinePage) nav.getThisPageClass(WirelessDomainDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Wireless domain</h1>
<table class="form">
<tr><td>Domain</td><td><input type="text" size="40" <%= pc.getHtmlDomainName() %>></td></tr>
</table>
<p><%= button("OK", ok("wirelessDomainList.jsp")) %> <%= button("Cancel", cancel("wirelessDomainList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
