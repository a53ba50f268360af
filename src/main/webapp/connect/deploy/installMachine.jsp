<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	InstallMachinePage pc = (InstallMachinePage) nav.getThisPageClass(InstallMachinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<%= pc.getRefresh() %>
<h1>Install the deployment</h1>
<% if (pc.getErrorString() != null) { %><p class="error"><%= h(pc.getErrorString()) %></p><% } %>
<table class="list">
<tr><th></th><th>Machine</th><th>Installation</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Machine m = (Machine) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlInstall(i) %>></td><td><%= h(m.getName()) %></td><td><%= h(pc.getHtmlInstallStatus(i)) %></td></tr>
<% } %>
</table>
<p><%= button("Choose all", new UIEvent().fireEvent(InstallMachinePage.E_SELALL)) %> <%= button("Choose none", new UIEvent().fireEvent(InstallMachinePage.E_CLEARALL)) %> <%= button("Install the chosen", new UIEvent().fireEvent(InstallMachinePage.E_INSTALL)) %> <%= button("Cancel the installation", new CancelInstallEvent().fireEvent()) %></p>
<p><%= button("Activate", save(PageNames.J_ACTIVATE_DEPLOY)) %> <%= button("Deployment", go(PageNames.J_DEPLOY_DEFINE1)) %></p>
<%@ include file="../common/bottom.jspf" %>
