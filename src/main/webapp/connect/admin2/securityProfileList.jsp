<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SecurityProfileListPage pc = (SecurityProfileListPage) nav.getThisPageClass(SecurityProfileListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Security profiles</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SecurityProfile o = (SecurityProfile) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getProfileName(), select(i, "securityProfileDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("securityProfileDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
