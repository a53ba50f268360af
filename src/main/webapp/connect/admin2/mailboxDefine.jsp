<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	MailboxDefinePage pc = (MailboxDefinePage) nav.getThisPageClass(MailboxDefinePage.class, request);
	Mailbox o = (Mailbox) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Mailbox</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlMailboxName() %>></td></tr>
<tr><td>Description</td><td><input type="text" size="60" <%= pc.getHtmlMailboxDescription() %>></td></tr>
<tr><td>E-mail address</td><td><input type="text" size="40" name="<%= MailboxDefinePage.P_EMAIL %>" value="<%= h(o.getEmail()) %>"></td></tr>
<tr><td>Host</td><td><input type="text" size="40" name="<%= MailboxDefinePage.P_HOSTNAME %>" value="<%= h(o.getHostname()) %>"></td></tr>
<tr><td>User</td><td><input type="text" name="<%= MailboxDefinePage.P_USERNAME %>" value="<%= h(o.getUsername()) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="<%= MailboxDefinePage.P_PASSWORD %>" value="<%= h(o.getPassword()) %>"></td></tr>
<tr><td>Protocol</td><td><input type="radio" <%= pc.getHtmlCheckedProtocol(Mailbox.PROTOCOL_POP3) %>> POP3 <input type="radio" <%= pc.getHtmlCheckedProtocol(Mailbox.PROTOCOL_IMAP) %>> IMAP <input type="radio" <%= pc.getHtmlCheckedProtocol(Mailbox.PROTOCOL_IMAP_GMAIL) %>> IMAP (Gmail)</td></tr>
<tr><td>SSL</td><td><input type="radio" <%= pc.getHtmlCheckedSSL(true) %>> Yes <input type="radio" <%= pc.getHtmlCheckedSSL(false) %>> No</td></tr>
<tr><td>Secure login</td><td><input type="radio" <%= pc.getHtmlCheckedSecure(true) %>> Yes <input type="radio" <%= pc.getHtmlCheckedSecure(false) %>> No</td></tr>
</table>
<p><%= button("OK", ok("mailboxList.jsp")) %> <%= button("Cancel", cancel("mailboxList.jsp")) %> <%= button("Test connection", new TestConnectionEvent().fireEvent("mailboxDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
