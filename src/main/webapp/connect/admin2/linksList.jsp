<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	LinksListPage pc = (LinksListPage) nav.getThisPageClass(LinksListPage.class, request);
	InteractionList messages = ((AdminNavigator) nav).getMessageList();
%><%@ include file="../common/top.jspf" %>
<h1>Links</h1>
<% for (int m = 0; m < messages.size(); m++) { Interaction inter = (Interaction) messages.elementAt(m); Message msg = inter.getMessage(); if (msg == null) continue; VArray bodies = msg.getBodies(); %>
<h3>Message <%= h(inter.getName()) %></h3>
<% for (int b = 0; b < bodies.size(); b++) { MessageBody body = (MessageBody) bodies.elementAt(b); VArray links = body.getAllLinks(); %>
<p><%= h(body.getEmailClientName()) %> body: <%= h(body.getContentURL()) %> <%= link("Check the links", new RecheckLinksEvent().fireEvent(m, b)) %></p>
<table class="list">
<tr><th>Link</th><th>URL</th><th>Status</th><th></th></tr>
<% for (int l = 0; l < links.size(); l++) { Link k = (Link) links.elementAt(l); %>
<tr><td><%= link(k.getName() != null ? k.getName() : "(no name)", new EditLinkOverviewEvent().fireEvent(m, b, l)) %></td><td><%= h(k.getURL()) %></td><td><%= h(com.soltedex.connect.common.db.CodeTable.getInstance().decode("MESSAGE_ITEMS", "STATUS_CODE", k.getItemStatus(body))) %></td><td><%= k.isLinkValid(body) || k.isLinkUnverifiable(body) ? "" : link("Accept", new ChangeLinkOverviewStatusEvent().fireEvent(m, b, l)) %></td></tr>
<% } %>
</table>
<% } } %>
<p><%= button("Previous", go(PageNames.J_ADMIN_MESSAGELIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
