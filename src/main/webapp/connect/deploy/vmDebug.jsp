<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	VMPage pc = (VMPage) nav.getThisPageClass(VMPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Virtual machines of <%= h(((Machine) pc.getObject()).getName()) %></h1>
<table class="list">
<tr><th>VM</th><th>Component id</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { VM v = (VM) pc.getList().elementAt(i); %>
<tr><td><%= h(v.getIDString()) %></td><td><%= v.getComponentID() %></td></tr>
<% } %>
</table>
<p><%= button("Back", go(PageNames.J_ADMIN_DEPLOY)) %></p>
<%@ include file="../common/bottom.jspf" %>
