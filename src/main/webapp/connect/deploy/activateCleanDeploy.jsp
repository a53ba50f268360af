<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	ActiveCleanDeployPage pc = (ActiveCleanDeployPage) nav.getThisPageClass(ActiveCleanDeployPage.class, request);
%><%@ include file="../common/top.jspf" %>
<%= pc.getRefresh() %>
<h1>Deactivate the deployment</h1>
<% if (pc.getErrorString() != null) { %><p class="error"><%= h(pc.getErrorString()) %></p><% } %>
<p><%= h(pc.getOverAllStatusText()) %></p>
<p><%= h(pc.getActiveDeploymentStatus()) %></p>
<p><%= button("Clean the storage and go on", save(PageNames.J_DEPLOY_LIST)) %> <%= button("Refresh", go(PageNames.J_ACTIVATE_CLEAN)) %></p>
<%@ include file="../common/bottom.jspf" %>
