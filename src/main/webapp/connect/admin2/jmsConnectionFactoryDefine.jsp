<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	JmsConnectionFactoryDefinePage pc = (JmsConnectionFactoryDefinePage) nav.getThisPageClass(JmsConnectionFactoryDefinePage.class, request);
	JmsConnectionFactoryBO cf = (JmsConnectionFactoryBO) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>JMS connection factory</h1>
<table class="form">
<tr><td>Name (JNDI)</td><td><input type="text" size="40" name="name" value="<%= h(cf.getName()) %>"></td></tr>
<tr><td>JNDI provider URL</td><td><input type="text" size="60" name="<%= JmsConnectionFactoryDefinePage.P_JNDI_PROVIDER_URL %>" value="<%= h(cf.getJndiProviderUrl()) %>"></td></tr>
<tr><td>JNDI context factory</td><td><input type="text" size="60" name="<%= JmsConnectionFactoryDefinePage.P_JNDI_CONTEXT_FACTORY %>" value="<%= h(cf.getJndiContextFactory()) %>"></td></tr>
<tr><td>Deployment</td><td><select name="<%= JmsConnectionFactoryDefinePage.P_DEPLOYMENT_NAME %>"><%= pc.getDeploymentList().getHTML() %></select></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_JMS_CF_LIST)) %> <%= button("Cancel", cancel(PageNames.J_JMS_CF_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
