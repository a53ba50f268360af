<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageManualLinksPage pc = (MessageManualLinksPage) nav.getThisPageClass(MessageManualLinksPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Manual links</h1>
<table class="list">
<tr><th>Link</th><th>URL</th><th>Click value</th></tr>
<% for (int i = 0; i < pc.getManualLinkList().size(); i++) { Link k = (Link) pc.getManualLinkList().elementAt(i); %>
<tr><td><%= link(k.getName() != null ? k.getName() : "(no name)", new EditLinkEvent().fireEvent(MessageManualLinksPage.EDIT_LINK, i)) %></td><td><%= h(k.getURL()) %></td><td><%= k.getClickValue() %></td></tr>
<% } %>
</table>
<p><%= button("New link", new EditLinkEvent().fireEvent(MessageManualLinksPage.NEW_LINK, 0)) %> <%= button("Back", save(PageNames.J_MSG_LINKS)) %></p>
<%@ include file="../common/bottom.jspf" %>
