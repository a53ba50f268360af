<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	CBSubscriptionPage pc = (CBSubscriptionPage) nav.getThisPageClass(CBSubscriptionPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Subscriptions of customer <%= ((CustNavigator) nav).getCustomer().getID() %></h1>
<%@ include file="cbTabs.jspf" %>
<p>Status <select <%= pc.getHtmlStatusFilter() %> onchange="<%= new UIEvent().fireEvent("null") %>"><%= pc.getHtmlStatusFilterValues() %></select></p>
<table class="list">
<tr><th>Subscribed</th><th>Conversation</th><th>Status</th><th>Since</th><th>Department</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Subscription s = (Subscription) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlSelected(i) %>></td><td><%= h(s.getName()) %></td><td><%= pc.getHtmlSubscribeStatus(s) %></td><td><%= h(BaseJspPage.formatDate(s.getEffectiveDate())) %></td><td><%= h(s.getDepartmentName()) %></td></tr>
<% } %>
</table>
<p><%= button("Save", new UpdateAndStayEvent().fireEvent()) %></p>
<%@ include file="../common/bottom.jspf" %>
