<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*" %><%@ include file="../common/view.jspf" %><%
	SenderDefinePage pc = (SenderDefinePage) nav.getThisPageClass(SenderDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Sender</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="60" <%= pc.getHtmlSenderName() %>></td></tr>
<tr><td>Department</td><td><select name="department"><%= pc.getHtmlDepartment() %></select></td></tr>
<% if (pc.ifShowDeactivate()) { %>
<tr><td>Deactivated</td><td><input type="checkbox" <%= pc.getHtmlDeactivate() %>></td></tr>
<% } %>
</table>
<p><%= button("OK", ok("senderList.jsp")) %> <%= button("Cancel", cancel("senderList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
