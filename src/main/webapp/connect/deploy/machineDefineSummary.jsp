<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	MachineDefineSummaryPage pc = (MachineDefineSummaryPage) nav.getThisPageClass(MachineDefineSummaryPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Machine</h1>
<fieldset disabled>
<table class="form">
<tr><td>Host name</td><td><input type="text" size="40" <%= pc.getHtmlName() %>></td></tr>
<tr><td>Operating system</td><td><select><%= pc.getHtmlOsSelect().getHTML() %></select></td></tr>
<tr><td>CPUs, speed (MHz)</td><td><input type="text" size="3" <%= pc.getHtmlNumberOfCPU() %>> <input type="text" size="6" <%= pc.getHtmlCPUSpeed() %>></td></tr>
<tr><td>Inside the firewall</td><td><input type="checkbox" <%= pc.getHtmlInside() %>></td></tr>
<tr><td>Uses the deployment's settings</td><td><input type="checkbox" <%= pc.getHtmlUseDeploy() %>></td></tr>
<tr><td>FTP user</td><td><input type="text" <%= pc.getHtmlFTPUser() %>></td></tr>
<tr><td>Installation folder</td><td><input type="text" size="50" <%= pc.getHtmlHomeDir() %>></td></tr>
</table>
<h3>Components</h3>
<table class="list"><%= pc.getHtmlDMZTable() %></table>
</fieldset>
<%= pc.getDebugInfo() %>
<p><%= button("Back", go(PageNames.J_ADMIN_DEPLOY)) %></p>
<%@ include file="../common/bottom.jspf" %>
