<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	ServiceListSummaryPage pc = (ServiceListSummaryPage) nav.getThisPageClass(ServiceListSummaryPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Services of <%= h(pc.getDeployName()) %></h1>
<table class="list">
<tr><th>Category</th><th>Service</th><th>Priority</th><th>Threads</th><th>Queue</th><th>Connections</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Service s = (Service) pc.getList().elementAt(i); %>
<tr><td><%= h(s.getCategoryName()) %></td><td><%= h(s.getName()) %></td><td><%= h(pc.getPriorityName(s)) %></td><td><%= s.getMaxThreads() %></td><td><%= s.getQueueLength() %></td><td><%= s.getMaxConnections() %></td></tr>
<% } %>
</table>
<p><%= button("Deployment", go(PageNames.J_DEPLOY_DEFINE1READONLY)) %></p>
<%@ include file="../common/bottom.jspf" %>
