<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	RecvDomainListPage pc = (RecvDomainListPage) nav.getThisPageClass(RecvDomainListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Receiving domains</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Signing") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { RecvDomain o = (RecvDomain) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "recvdomainDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getDisplayUseDKIM()) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("recvdomainDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
