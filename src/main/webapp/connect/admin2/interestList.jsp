<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	InterestListPage pc = (InterestListPage) nav.getThisPageClass(InterestListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Interests</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Interest o = (Interest) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "interestDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("interestDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
