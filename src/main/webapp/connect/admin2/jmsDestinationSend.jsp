<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	JmsDestinationSendPage pc = (JmsDestinationSendPage) nav.getThisPageClass(JmsDestinationSendPage.class, request);
	JmsConnectionFactoryBO cf = pc.getConnectionFactory();
%><%@ include file="../common/top.jspf" %>
<h1>Send a message to <%= h(pc.getInboundDestinationName()) %></h1>
<input type="hidden" name="<%= JmsDestinationSendPage.P_JNDI_PROVIDER_URL %>" value="<%= h(cf.getJndiProviderUrl()) %>">
<input type="hidden" name="<%= JmsDestinationSendPage.P_JNDI_CONTEXT_FACTORY %>" value="<%= h(cf.getJndiContextFactory()) %>">
<input type="hidden" name="<%= JmsDestinationSendPage.P_JMS_CONNECTION_FACTORY %>" value="<%= h(cf.getName()) %>">
<input type="hidden" name="<%= JmsDestinationDefinePage.P_JMS_IN_NAME %>" value="<%= h(pc.getInboundDestinationName()) %>">
<table class="form">
<tr><td>User</td><td><input type="text" name="<%= JmsDestinationDefinePage.P_JMS_IN_USER %>" value="<%= h(pc.getInboundUsername()) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="<%= JmsDestinationDefinePage.P_JMS_IN_PASSWORD %>"></td></tr>
<tr><td>Message (XML)</td><td><textarea name="<%= JmsDestinationSendPage.P_JMS_KCXML %>" rows="12" cols="80"><%= h(pc.getKcxml()) %></textarea></td></tr>
</table>
<p><%= button("Send", ok(PageNames.J_JMS_DEST_SEND)) %> <%= button("Back", cancel(PageNames.J_JMS_CF_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
