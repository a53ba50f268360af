<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	ServiceListPage pc = (ServiceListPage) nav.getThisPageClass(ServiceListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Services of <%= h(pc.getDeployName()) %></h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Category") %></th><th>Service</th><th>Priority</th><th>Threads</th><th>Queue</th><th>Connections</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Service s = (Service) pc.getList().elementAt(i); %>
<tr><td><%= h(s.getCategoryName()) %></td><td><%= link(s.getName(), select(i, PageNames.J_SERVICE_DEFINE)) %></td><td><%= h(pc.getPriorityName(s)) %></td><td><%= s.getMaxThreads() %></td><td><%= s.getQueueLength() %></td><td><%= s.getMaxConnections() %></td></tr>
<% } %>
</table>
<p><%= button("New key", new UIEvent().fireEvent(ServiceListPage.E_CREATE_NEW_KEY)) %> <%= button("Deployment", go(PageNames.J_DEPLOY_DEFINE1)) %></p>
<%@ include file="../common/bottom.jspf" %>
