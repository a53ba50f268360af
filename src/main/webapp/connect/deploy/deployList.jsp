<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	DeployListPage pc = (DeployListPage) nav.getThisPageClass(DeployListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Deployments</h1>
<table class="list">
<tr><th>Deployment</th><th>Active</th><th>Default</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Deployment d = (Deployment) pc.getList().elementAt(i); boolean active = d.getDeployStatus() == pc.getActiveStatusCode(); %>
<tr><td><%= link(d.getName(), select(i, active ? PageNames.J_ADMIN_DEPLOY : PageNames.J_DEPLOY_DEFINE1)) %></td><td><%= h(pc.getHtmlEffectiveDate(d)) %></td><td><%= d.isDefault() ? "Default" : link("Make default", new com.soltedex.connect.gui.admin2.ListMarkDefaultDeploymentEvent().fireEvent(i)) %></td>
<td><%= active ? link("Deactivate", new DeactivateDeploymentEvent().fireEvent(i, PageNames.J_DEPLOY_LIST)) : "" %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_DEPLOY_DEFINE1)) %></p>
<%@ include file="../common/bottom.jspf" %>
