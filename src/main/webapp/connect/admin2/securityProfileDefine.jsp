<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.solritra.common.lib.VArray" %><%
	SecurityProfileDefinePage pc = (SecurityProfileDefinePage) nav.getThisPageClass(SecurityProfileDefinePage.class, request);
	SecurityProfile o = (SecurityProfile) pc.getObject();
	VArray names = o.getAllFunctionNames();
	VArray ids = o.getFunctionIds();
%><%@ include file="../common/top.jspf" %>
<h1>Security profile</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlSecurityProfileName() %>></td></tr>
</table>
<h3>Functions</h3>
<table class="list">
<% for (int i = 0; i < names.size(); i++) { %>
<tr><td><input type="checkbox" name="<%= SecurityProfileDefinePage.FUNCTION_ID %>" value="<%= ids.elementAt(i) %>" <%= pc.getHtmlCheckFunction((String) names.elementAt(i)) %> onclick="<%= select(i, "securityProfileDefine.jsp") %>"></td><td><%= h(names.elementAt(i)) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok("securityProfileList.jsp")) %> <%= button("Cancel", cancel("securityProfileList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
