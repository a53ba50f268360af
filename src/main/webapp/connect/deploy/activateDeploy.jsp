<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	ActiveDeployPage pc = (ActiveDeployPage) nav.getThisPageClass(ActiveDeployPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Activate deployment <%= h(((Deployment) pc.getObject()).getName()) %></h1>
<p>The deployment is installed. Activating it makes it the one the servers run.</p>
<p><%= button("Activate", save(PageNames.J_SERVICE_INSTRUCTION)) %> <%= button("Back", go(PageNames.J_INSTALL_MACHINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
