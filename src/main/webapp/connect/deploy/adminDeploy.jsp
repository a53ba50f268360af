<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	AdminDeployPage pc = (AdminDeployPage) nav.getThisPageClass(AdminDeployPage.class, request);
	Deployment d = (Deployment) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Active deployment <%= h(d.getName()) %></h1>
<table class="list">
<tr><th></th><th>Machine</th><th>Status</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Machine m = (Machine) pc.getList().elementAt(i); String status = pc.getConnectStatus(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlRun(i) %>></td><td><%= link(m.getName(), select(i, PageNames.J_MACHINE_DEFINESUMMARY)) %></td><td><%= h(status) %></td>
<td><%= link("Start", new UIEvent().fireEvent(AdminDeployPage.E_STARTSINGLE, i)) %> <%= link("Stop", new UIEvent().fireEvent(AdminDeployPage.E_STOPSINGLE, i)) %> <%= link("Clear the content cache", new UIEvent().fireEvent(AdminDeployPage.E_CLEAR_CONTENT_CACHE_SINGLE, i)) %> <%= link("Components", select(i, PageNames.J_VM_DEBUG)) %></td></tr>
<% } %>
</table>
<p><%= button("Choose all", new UIEvent().fireEvent(AdminDeployPage.E_SELALL)) %> <%= button("Choose none", new UIEvent().fireEvent(AdminDeployPage.E_CLEARALL)) %> <%= button("Start the chosen", new UIEvent().fireEvent(AdminDeployPage.E_STARTSEL)) %> <%= button("Stop the chosen", new UIEvent().fireEvent(AdminDeployPage.E_STOPSEL)) %> <%= button("Stop everything", new UIEvent().fireEvent(AdminDeployPage.E_STOPESS)) %></p>
<p>Flush: <%= h(pc.getFlushEnable()) %> <%= button("Flush", new UIEvent().fireEvent(AdminDeployPage.E_FLUSH)) %> <%= button("Clean the storage", new UIEvent().fireEvent(AdminDeployPage.E_CLEAN)) %></p>
<p><%= button("Change the deployment", save(PageNames.J_DEPLOY_DEFINE1)) %> <%= button("Deployment", go(PageNames.J_DEPLOY_DEFINE1READONLY)) %> <%= button("Deployments", go(PageNames.J_DEPLOY_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
