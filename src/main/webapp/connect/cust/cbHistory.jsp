<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	CBHistoryPage pc = (CBHistoryPage) nav.getThisPageClass(CBHistoryPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Messages of customer <%= ((CustNavigator) nav).getCustomer().getID() %></h1>
<%@ include file="cbTabs.jspf" %>
<table class="list">
<tr><th>Sent</th><th>Campaign</th><th>Message</th><th>Status</th><th>Replies handled by</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { CustomerMessage m = (CustomerMessage) pc.getList().elementAt(i); %>
<tr><td><%= h(BaseJspPage.formatDate(m.getCreatedDate())) %></td><td><%= m.getCampaign() != null ? h(m.getCampaign().getName()) : "" %></td><td><%= m.getMessage() != null ? h(m.getMessage().getName()) : "" %></td><td><%= h(m.getStatus()) %></td><td><%= pc.getReplyHandlerHtml(m) %></td><td><%= m.getArchivedMessage() != null ? link("Content", select(i, PageNames.J_CB_ARCHIVED)) : "" %></td></tr>
<% } %>
</table>
<%@ include file="../common/bottom.jspf" %>
