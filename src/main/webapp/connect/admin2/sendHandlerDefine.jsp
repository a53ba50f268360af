<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SendHandlerDefinePage pc = (SendHandlerDefinePage) nav.getThisPageClass(SendHandlerDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Send handler</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlSendHandlerName() %>></td></tr>
<tr><td>Class</td><td><input type="text" size="60" <%= pc.getHtmlClassName() %>></td></tr>
<tr><td>Jar files (separated by ;, in the import folder)</td><td><input type="text" size="60" <%= pc.getHtmlJarName() %>></td></tr>
<tr><td>Servlet class</td><td><input type="text" size="60" <%= pc.getHtmlServletClassName() %>></td></tr>
<tr><td>Servlet context</td><td><input type="text" size="40" <%= pc.getHtmlServletContext() %>></td></tr>
<tr><td>Address attribute</td><td><select name="<%= SendHandlerDefinePage.P_CHANNELADDRESSATTRIBUTE %>"><%= pc.getHtmlAttributesList() %></select></td></tr>
<tr><td>Properties</td><td><input type="text" size="60" <%= pc.getHtmlProps() %>></td></tr>
</table>
<p><%= button("OK", ok("sendHandlerList.jsp")) %> <%= button("Cancel", cancel("sendHandlerList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
