<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SmppServerListPage pc = (SmppServerListPage) nav.getThisPageClass(SmppServerListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>SMPP servers</h1>
<% if (!pc.isSMPPDeployed()) { %><p>No active deployment runs an SMPP sender.</p><% } %>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "Name") %></th><th>Host</th><th>Port</th><th>Status</th><th>Default</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SmppServer o = (SmppServer) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlSelectForActivate(i) %>></td><td><%= link(o.getName(), select(i, PageNames.J_SMPP_PROFILE)) %></td><td><%= h(o.getHostName()) %></td><td><%= h(o.getServerPort()) %></td><td><%= h(o.getStatusName()) %></td><td><%= o.isDefaultServer() ? "Default" : link("Make default", new ListMarkDefaultEvent().fireEvent(i)) %></td>
<td><%= link(o.isActiveServer() ? "Deactivate" : "Activate", new ListActivateServerEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_SMPP_PROFILE)) %> <%= button("TLV definitions", go(PageNames.J_SMPP_TLV_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
