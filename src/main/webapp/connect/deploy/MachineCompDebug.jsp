<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	MachineCompPage pc = (MachineCompPage) nav.getThisPageClass(MachineCompPage.class, request);
	Deployment shown = ((DeployNavigator) nav).getDeploy();
%><%@ include file="../common/top.jspf" %>
<h1><%= h(pc.getHtmlName()) %></h1>
<p>Deployment <select name="activeDeployment" onchange="<%= new UIEvent().fireEvent("null") %>"><option value="0"></option>
<% for (Deployment d : DeployList.getInstance().getActiveDeployments()) { %><option value="<%= d.getID() %>"<%= shown != null && shown.getID() == d.getID() ? " selected" : "" %>><%= h(d.getName()) %></option><% } %></select></p>
<% if (shown != null) { MachineList machines = shown.getMachines(); %>
<table class="list">
<tr><th>Machine</th><th>Virtual machines (component id)</th></tr>
<% for (int i = 0; i < machines.size(); i++) { Machine m = (Machine) machines.elementAt(i); VMList vms = m.getVms(); %>
<tr><td><%= h(m.getName()) %></td><td><% for (int j = 0; j < vms.size(); j++) { VM v = (VM) vms.elementAt(j); %><%= h(v.getIDString()) %> (<%= v.getComponentID() %>) <% } %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="../common/bottom.jspf" %>
