<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	JmsConnectionFactoryListPage pc = (JmsConnectionFactoryListPage) nav.getThisPageClass(JmsConnectionFactoryListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>JMS connection factories</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th>JNDI provider URL</th><th>Status</th><th>Destinations (in / out)</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { JmsConnectionFactoryBO cf = (JmsConnectionFactoryBO) pc.getList().elementAt(i); JmsDestinationMappingBOList mappings = cf.getDestinationMappings(); %>
<tr><td><%= link(cf.getName(), select(i, PageNames.J_JMS_CF_EDIT)) %></td><td><%= h(cf.getJndiProviderUrl()) %></td><td><%= h(cf.getStatusName()) %></td>
<td><% for (int j = 0; mappings != null && j < mappings.size(); j++) { JmsDestinationMappingBO m = (JmsDestinationMappingBO) mappings.elementAt(j); %>
<%= link(m.getInboundDestination().getName(), new SublistSelectAndGoEvent().fireEvent(i, j, PageNames.J_JMS_DEST_EDIT)) %><%= m.getOutboundDestination() != null ? " / " + h(m.getOutboundDestination().getName()) : "" %>
(<%= link("Send", new SublistSelectAndGoEvent().fireEvent(i, j, PageNames.J_JMS_DEST_SEND)) %>, <%= link("Delete", new SublistDeleteEvent().fireEvent(i, j)) %>)<br>
<% } %><%= link("Add destination", select(i, PageNames.J_JMS_DEST_EDIT)) %></td>
<td><%= link("Start", new ListResumeEvent().fireEvent(i)) %> <%= link("Stop", new ListPauseEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_JMS_CF_EDIT)) %></p>
<%@ include file="../common/bottom.jspf" %>
