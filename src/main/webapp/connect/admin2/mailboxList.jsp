<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	MailboxListPage pc = (MailboxListPage) nav.getThisPageClass(MailboxListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Mailboxes</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th>E-mail address</th><th>Host</th><th><%= sortLink(pc, 3, "Status") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Mailbox o = (Mailbox) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "mailboxDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getEmail()) %></td><td><%= h(o.getHostname()) %></td><td><%= o.getStatus() == 0 ? "Paused" : "Active" %></td>
<td><%= o.getStatus() == 0 ? link("Resume", new ListResumeEvent().fireEvent(i)) : link("Pause", new ListPauseEvent().fireEvent(i)) %>
<%= link("Reply handlers", select(i, "mailboxHandlerChainDefine.jsp")) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("mailboxDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
