<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SenderListPage pc = (SenderListPage) nav.getThisPageClass(SenderListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Senders</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Department") %></th><th>Deactivated</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Sender o = (Sender) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "senderDefine.jsp")) %></td><td><%= h(o.getDepartmentName()) %></td><td><%= flag(o.isDeactivate()) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("senderDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
