<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.soltedex.connect.common.bl.conversation.MailboxReplyHandler" %><%
	MailboxHandlerChainDefinePage pc = (MailboxHandlerChainDefinePage) nav.getThisPageClass(MailboxHandlerChainDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Reply handlers of mailbox <%= h(((Mailbox) pc.getObject()).getName()) %></h1>
<table class="list">
<tr><th>Active</th><th>Reply handler</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { MailboxReplyHandler o = (MailboxReplyHandler) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlSelected(i) %>></td><td><%= h(o.getReplyHandlerRow().getName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok("mailboxList.jsp")) %> <%= button("Cancel", cancel("mailboxList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
