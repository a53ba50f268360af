<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	DeployDefineSummaryPage pc = (DeployDefineSummaryPage) nav.getThisPageClass(DeployDefineSummaryPage.class, request);
	Deployment d = (Deployment) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Deployment <%= h(d.getName()) %></h1>
<table class="form">
<tr><td>Base port</td><td><%= d.getBasePort() %></td></tr>
<tr><td>System user</td><td><%= h(pc.getEnvSysUser()) %></td></tr>
<tr><td>FTP user</td><td><%= h(pc.getEnvFTPUser()) %></td></tr>
<tr><td>Installation folder</td><td><%= h(pc.getHomeDir()) %></td></tr>
</table>
<table class="list">
<tr><th>Machine</th><th>Operating system</th><th>Inside the firewall</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Machine m = (Machine) pc.getList().elementAt(i); %>
<tr><td><%= link(m.getName(), select(i, PageNames.J_MACHINE_DEFINESUMMARY)) %></td><td><%= h(m.getOSTypeName()) %></td><td><%= flag(m.isInside()) %></td></tr>
<% } %>
</table>
<p><%= button("Services", go(PageNames.J_SERVICE_LISTSUMMARY)) %> <%= button("Back", go(PageNames.J_ADMIN_DEPLOY)) %></p>
<%@ include file="../common/bottom.jspf" %>
