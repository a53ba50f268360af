<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageContentPage pc = (MessageContentPage) nav.getThisPageClass(MessageContentPage.class, request);
	Interaction inter = (Interaction) pc.getObject();
	MessageList messages = pc.getMessageList();
%><%@ include file="../common/top.jspf" %>
<h1>Content of message <%= h(inter.getName()) %></h1>
<%@ include file="msgTabs.jspf" %>
<p>Choose the content the message sends:</p>
<table class="list">
<tr><th></th><th>Content</th><th>Bodies</th></tr>
<% for (int i = 0; i < messages.size(); i++) { Message m = (Message) messages.elementAt(i); %>
<tr><td><input type="radio" <%= pc.getHtmlMessage(i) %>></td><td><%= link(m.getName(), select(i, PageNames.J_MSG_CONTENT2)) %></td><td><%= h(pc.getHtmlContentType(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New content", create(PageNames.J_MSG_CONTENT2)) %></p>
<p><%= button("Previous", save(pc.getPrevButtonPage())) %> <%= button("Next", save(PageNames.J_MSG_LINKS)) %></p>
<%@ include file="../common/bottom.jspf" %>
