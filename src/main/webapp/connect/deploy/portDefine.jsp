<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	PortDefinePage pc = (PortDefinePage) nav.getThisPageClass(PortDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Base port</h1>
<p><input type="text" size="6" <%= pc.getHtmlPort() %>></p>
<p><%= button("OK", ok(PageNames.J_DEPLOY_DEFINE1)) %> <%= button("Cancel", cancel(PageNames.J_DEPLOY_DEFINE1)) %></p>
<%@ include file="../common/bottom.jspf" %>
