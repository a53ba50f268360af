<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	MachineDefinePage pc = (MachineDefinePage) nav.getThisPageClass(MachineDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Machine</h1>
<table class="form">
<tr><td>Host name</td><td><input type="text" size="40" <%= pc.getHtmlName() %>></td></tr>
<tr><td>Operating system</td><td><select <%= pc.getHtmlOsName() %>><%= pc.getHtmlOsSelect().getHTML() %></select></td></tr>
<tr><td>CPUs, speed (MHz)</td><td><input type="text" size="3" <%= pc.getHtmlNumberOfCPU() %>> <input type="text" size="6" <%= pc.getHtmlCPUSpeed() %>></td></tr>
<tr><td>Inside the firewall</td><td><input type="checkbox" <%= pc.getHtmlInside() %> onclick="<%= new UIEvent().fireEvent(MachineDefinePage.E_INSIDE) %>"> <input type="checkbox" <%= pc.getHtmlInsideAutoCompSelection() %> onclick="<%= new UIEvent().fireEvent(MachineDefinePage.E_INSIDE_AUTO_COMP) %>"> choose the components by itself</td></tr>
<tr><td>Uses the deployment's settings</td><td><input type="checkbox" <%= pc.getHtmlUseDeploy() %> onclick="<%= new UIEvent().fireEvent(MachineDefinePage.E_USEDEPLOY) %>"></td></tr>
<tr><td>FTP user, password</td><td><input type="text" <%= pc.getHtmlFTPUser() %>> <input type="password" <%= pc.getHtmlFTPPass() %>></td></tr>
<tr><td>Installation folder</td><td><input type="text" size="50" <%= pc.getHtmlHomeDir() %>></td></tr>
</table>
<h3>Components</h3>
<table class="list"><%= pc.getHtmlDMZTable("") %></table>
<%= pc.getDebugInfo() %>
<p><%= button("OK", ok(PageNames.J_DEPLOY_DEFINE1)) %> <%= button("Cancel", go(PageNames.J_DEPLOY_DEFINE1)) %></p>
<%@ include file="../common/bottom.jspf" %>
