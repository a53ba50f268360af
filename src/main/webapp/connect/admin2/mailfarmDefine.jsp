<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	MailFarmDefinePage pc = (MailFarmDefinePage) nav.getThisPageClass(MailFarmDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Mail farm</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlMailFarmName() %>></td></tr>
<tr><td>Servers (one a line)</td><td><textarea name="<%= MailFarmDefinePage.SERVERLIST %>" rows="6" cols="40"><%= h(pc.getTextAreaString()) %></textarea></td></tr>
<tr><td>TLS capable</td><td><input type="checkbox" <%= pc.getTLSCapableCheckbox() %>></td></tr>
</table>
<p><%= button("OK", ok("mailfarmList.jsp")) %> <%= button("Cancel", cancel("mailfarmList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
