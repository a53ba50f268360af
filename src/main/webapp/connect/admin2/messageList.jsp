<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	MessageListPage pc = (MessageListPage) nav.getThisPageClass(MessageListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Links: choose the messages of campaign <%= h(((AdminNavigator) nav).getCampaign().getName()) %></h1>
<table class="list">
<tr><th></th><th>Message</th><th>Type</th><th>Status</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Interaction o = (Interaction) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlLinksList(i) %>></td><td><%= h(o.getName()) %></td><td><%= h(o.getTypeName()) %></td><td><%= h(pc.getStatusName(o)) %></td></tr>
<% } %>
</table>
<p><%= button("Previous", go(PageNames.J_ADMIN_LINKOVERVIEW)) %> <%= button("Next", save(PageNames.J_ADMIN_LINKSLIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
