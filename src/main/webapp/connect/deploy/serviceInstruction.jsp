<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	ServiceInstructionPage pc = (ServiceInstructionPage) nav.getThisPageClass(ServiceInstructionPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Start the servers</h1>
<p>The deployment is active. Start the server on each of its machines (<%= h(pc.osType()) %>).</p>
<p><%= button("Deployment", go(PageNames.J_ADMIN_DEPLOY)) %></p>
<%@ include file="../common/bottom.jspf" %>
