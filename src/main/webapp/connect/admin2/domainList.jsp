<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	DomainListPage pc = (DomainListPage) nav.getThisPageClass(DomainListPage.class, request);
	String searchList = pc.getHtmlSearchByList();
%><%@ include file="../common/top.jspf" %>
<h1>Domains</h1>
<p>Show <select name="<%= DomainListPage.P_SEARCH_TYPE %>" onchange="this.form.<%= DomainListPage.P_SEARCH_VALUE %>.disabled = (this.value != <%= DomainListPage.SEARCH_BY_NAME %> &amp;&amp; this.value != <%= DomainListPage.SEARCH_BY_EXACT_NAME %>)"><%= searchList %></select>
<input type="text" name="<%= DomainListPage.P_SEARCH_VALUE %>"<%= pc.isSearchValueDisable ? " disabled" : "" %>>
<%= button("Search", pc.new SearchEvent().search("domainList.jsp")) %></p>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Displayed") %></th><th><%= sortLink(pc, 2, "Statistics") %></th><th><%= sortLink(pc, 3, "Connections") %></th><th><%= sortLink(pc, 4, "Messages a connection") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Domain o = (Domain) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "domainDefine.jsp")) %></td><td><%= flag(o.isDisplay()) %></td><td><%= flag(o.trackStatistics()) %></td><td><%= o.maxConnections() %></td><td><%= o.getMaxMessagesPerConnection() %></td></tr>
<% } %>
</table>
<p><%= button("New", create("domainDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
