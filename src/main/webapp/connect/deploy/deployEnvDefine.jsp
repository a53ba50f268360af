<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	DeployEnvDefinePage pc = (DeployEnvDefinePage) nav.getThisPageClass(DeployEnvDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Installation settings of <%= h(pc.getDeployName()) %></h1>
<table class="form">
<tr><td>System user</td><td><input type="text" <%= pc.getHtmlSysUser() %>></td></tr>
<tr><td>System password</td><td><input type="password" <%= pc.getHtmlSysPass() %>></td></tr>
<tr><td>FTP user</td><td><input type="text" <%= pc.getHtmlFTPUser() %>></td></tr>
<tr><td>FTP password</td><td><input type="password" <%= pc.getHtmlFTPPass() %>></td></tr>
<tr><td>Installation folder</td><td><input type="text" size="50" <%= pc.getHtmlHomeDir() %>></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_DEPLOY_DEFINE1)) %> <%= button("Cancel", cancel(PageNames.J_DEPLOY_DEFINE1)) %></p>
<%@ include file="../common/bottom.jspf" %>
