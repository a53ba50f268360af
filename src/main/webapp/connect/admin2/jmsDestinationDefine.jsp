<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	JmsDestinationDefinePage pc = (JmsDestinationDefinePage) nav.getThisPageClass(JmsDestinationDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>JMS destination of <%= h(pc.getConnectionFactoryName()) %></h1>
<table class="form">
<tr><td>Inbound destination (JNDI)</td><td><input type="text" size="40" name="<%= JmsDestinationDefinePage.P_JMS_IN_NAME %>" value="<%= h(pc.getInboundDestinationName()) %>"></td></tr>
<tr><td>User</td><td><input type="text" name="<%= JmsDestinationDefinePage.P_JMS_IN_USER %>" value="<%= h(pc.getInboundUsername()) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="<%= JmsDestinationDefinePage.P_JMS_IN_PASSWORD %>"></td></tr>
<tr><td>Outbound destination (JNDI)</td><td><input type="text" size="40" name="<%= JmsDestinationDefinePage.P_JMS_OUT_NAME %>" value="<%= h(pc.getOutboundDestinationName()) %>"></td></tr>
<tr><td>User</td><td><input type="text" name="<%= JmsDestinationDefinePage.P_JMS_OUT_USER %>" value="<%= h(pc.getOutboundUsername()) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="<%= JmsDestinationDefinePage.P_JMS_OUT_PASSWORD %>"></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_JMS_CF_LIST)) %> <%= button("Cancel", cancel(PageNames.J_JMS_CF_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
