<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	MappedSendHandlersPage pc = (MappedSendHandlersPage) nav.getThisPageClass(MappedSendHandlersPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Send handlers of the deployment</h1>
<table class="list">
<tr><th>Used</th><th>Send handler</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { ClusterToSendHandler s = (ClusterToSendHandler) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlSelected(i) %>></td><td><%= h(s.getSendHandlerName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", save(PageNames.J_DEPLOY_DEFINE1)) %> <%= button("Cancel", go(PageNames.J_DEPLOY_DEFINE1)) %></p>
<%@ include file="../common/bottom.jspf" %>
