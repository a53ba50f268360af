<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	DeployDefinePage pc = (DeployDefinePage) nav.getThisPageClass(DeployDefinePage.class, request);
	Deployment d = (Deployment) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Deployment <%= h(d.getName()) %></h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlName() %>></td></tr>
<tr><td>Base port</td><td><input type="text" size="6" <%= pc.getHtmlPort() %>></td></tr>
<tr><td>System user</td><td><%= h(pc.getEnvSysUser()) %></td></tr>
<tr><td>FTP user</td><td><%= h(pc.getEnvFTPUser()) %></td></tr>
<tr><td>Installation folder</td><td><%= h(pc.getHomeDir()) %> <%= link("Change", save(PageNames.J_ENV_DEFINE)) %></td></tr>
</table>
<h3>Machines</h3>
<table class="list">
<tr><th>Machine</th><th>Operating system</th><th>Inside the firewall</th><th>Installed</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Machine m = (Machine) pc.getList().elementAt(i); %>
<tr><td><%= link(m.getName(), select(i, PageNames.J_MACHINE_DEFINE)) %></td><td><%= h(m.getOSTypeName()) %></td><td><%= flag(m.isInside()) %></td><td><%= m.getInstatllStatus() == 3 ? "yes" : "no" %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New machine", create(PageNames.J_MACHINE_DEFINE)) %> <%= button("Services", save(PageNames.J_SERVICE_LIST)) %> <%= button("Send handlers", save(PageNames.J_MAPPED_SEND_HANDLERS)) %> <%= button("Copy", new UIEvent().fireEvent(DeployDefinePage.E_COPY)) %></p>
<p><%= button("Install", save(PageNames.J_INSTALL_MACHINE)) %> <%= button("Save", save(PageNames.J_DEPLOY_LIST)) %> <%= button("Cancel", cancel(PageNames.J_DEPLOY_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
